/*
 * Builds, on each setDropDownMenu call, a vertical stack of a 44dp tab bar, a one-pixel divider
 * and a FrameLayout body. The body holds the caller's content view, a translucent mask and each
 * popup view, in that order, so later children draw on top. Tabs and popups are matched by index,
 * and the field current holds the open index or -1. A tab click goes to openMenu, which first
 * closes any other tab; clicking the tab that is already open closes the menu instead, and so does
 * a tap on the mask. setTabText writes into the open tab, so it must run before closeMenu clears
 * current.
 */
package com.ixrorel.daikuanba.PopMenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of filter tabs above a content view; tapping a tab drops its popup view over the content,
 * behind which a grey mask closes the menu when tapped.
 */
public class DropDownMenu extends LinearLayout {
    /**
     * Tab text colour while closed, and while its popup is open.
     */
    private static final int TEXT = 0xFF333333, OPEN = 0xFFFB3453;
    private final List<TextView> tabs = new ArrayList<>();
    private final List<View> popups = new ArrayList<>();
    private View mask;
    /**
     * Index of the open tab, or -1 when nothing is open; openMenu and closeMenu keep it in step
     * with which popup shows and which tab carries the OPEN colour.
     */
    private int current = -1;

    public DropDownMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setDropDownMenu(List<String> tabTexts, List<View> popupViews, View contentView) {
        Context context = getContext();
        // Rebuilding starts from scratch: old views and both lists are dropped and current is
        // reset, so a second call leaves no stale tabs and no index into the old lists.
        removeAllViews();
        tabs.clear();
        popups.clear();
        current = -1;
        LinearLayout tabBar = new LinearLayout(context);
        tabBar.setBackgroundColor(0xFFFFFFFF);
        addView(tabBar, new LayoutParams(LayoutParams.MATCH_PARENT, dp(44)));
        for (int i = 0; i < tabTexts.size(); i++) {
            // Copy of i captured by the listener. A click on the open tab closes it, and a click
            // on any other tab switches to that tab.
            final int index = i;
            TextView tab = new TextView(context);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(14);
            tab.setSingleLine();
            tab.setText(tabTexts.get(i));
            tab.setTextColor(TEXT);
            tab.setOnClickListener(v -> {
                if (current == index) closeMenu();
                else openMenu(index);
            });
            // Width 0 with weight 1 splits the bar evenly, e.g. three tabs each take a third of
            // it.
            tabBar.addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            tabs.add(tab);
        }
        View divider = new View(context);
        divider.setBackgroundColor(0xFFDDDDDD);
        addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));

        FrameLayout body = new FrameLayout(context);
        // Height 0 with weight 1 lets the body fill whatever height the tab bar and divider leave.
        addView(body, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        body.addView(contentView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The mask is added before the popups, so it lies over the content but under them, and it
        // takes taps on the content while a menu is open.
        mask = new View(context);
        mask.setBackgroundColor(0x88888888);
        mask.setVisibility(GONE);
        mask.setOnClickListener(v -> closeMenu());
        body.addView(mask, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The popup count may differ from the tab count. openMenu and closeMenu check index <
        // popups.size(), so a tab without a popup only changes colour and shows the mask.
        for (View popup : popupViews) {
            popup.setVisibility(GONE);
            popup.setBackgroundColor(0xFFFFFFFF);
            body.addView(popup, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            popups.add(popup);
        }
    }

    private void openMenu(int index) {
        // Closing first hides any popup already open, so at most one shows at a time.
        closeMenu();
        current = index;
        tabs.get(index).setTextColor(OPEN);
        if (index < popups.size()) popups.get(index).setVisibility(VISIBLE);
        mask.setVisibility(VISIBLE);
    }

    /** Writes the text on the tab that is open now. */
    public void setTabText(String text) {
        if (current != -1) tabs.get(current).setText(text);
    }

    public void closeMenu() {
        if (current != -1) {
            tabs.get(current).setTextColor(TEXT);
            if (current < popups.size()) popups.get(current).setVisibility(GONE);
            current = -1;
        }
        // mask is null until setDropDownMenu has run, so a closeMenu call before that only resets
        // state.
        if (mask != null) mask.setVisibility(GONE);
    }

    /**
     * Converts dp to pixels by screen density, e.g. 44dp at density 3 gives 132 px.
     */
    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
