/*
 * Drives the credit card tab of the main screen against the backend that AppTestBase starts for
 * each test. openTab selects tab 2 and returns the card list once both the banner albums and the
 * first page have been bound. loadMore scrolls to the last row, which is the load-more footer
 * while one is shown, and returns the footer's text. clicks reads the backend's apply count for
 * one card, so a test can check that a tap was recorded. The two tests cover paging, refresh, the
 * login step before a card or banner opens, and a failed load-more.
 */
package com.ixrorel.daikuanba.creditcard;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ixrorel.daikuanba.AppTestBase;
import com.ixrorel.daikuanba.activity.AppMainActivity_;
import com.ixrorel.daikuanba.activity.LoginActivity_;
import com.ixrorel.daikuanba.activity.R;
import com.pingxundata.pxcore.absactivitys.PXSimpleWebViewActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The credit card tab. */
public class CreditCardTest extends AppTestBase {

    private RecyclerView openTab() {
        AppMainActivity_ main = start(AppMainActivity_.class, null);
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(2);
        // album4 having a click listener shows the banner albums are bound, and more than ten
        // items means the first page plus its footer row, which is 11.
        waitFor(() -> main.findViewById(R.id.album4) != null && main.findViewById(R.id.album4).hasOnClickListeners()
                && ((RecyclerView) main.findViewById(R.id.credit_product_list)).getAdapter().getItemCount() > 10);
        return main.findViewById(R.id.credit_product_list);
    }

    /** Scrolls to the list's end, where the footer asks for the next page. */
    private static String loadMore(RecyclerView cards) {
        // Scrolling the last position into view binds the footer, and a footer in the idle state
        // starts the request for the next page; settle lets that posted request run.
        cards.scrollToPosition(cards.getAdapter().getItemCount() - 1);
        settle();
        View footer = cards.getLayoutManager().findViewByPosition(cards.getAdapter().getItemCount() - 1);
        // When the last row is not a TextView footer, the result is an empty string.
        return footer instanceof TextView ? ((TextView) footer).getText().toString() : "";
    }

    private int clicks(int card) {
        return backend.data().getJSONArray("creditCards").getJSONObject(card).getIntValue("clickNum");
    }

    @Test
    public void cardsPageAndOpenAfterLogin() {
        RecyclerView cards = openTab();
        View banner = ((View) cards.getParent()).findViewById(R.id.banner);
        ViewPager pager = (ViewPager) ((android.view.ViewGroup) banner).getChildAt(0);
        assertEquals(3, pager.getAdapter().getCount());
        View row = cards.getLayoutManager().findViewByPosition(0);
        // texts ends each text with '|', so the bank name and its tagline must be adjacent views
        // in the row.
        assertTrue(texts(row).contains("招商银行|刷卡送积分|"));

        loadMore(cards);
        // Counts include the footer row: 21 is twenty cards plus the footer.
        waitFor(() -> cards.getAdapter().getItemCount() == 21);
        loadMore(cards);
        waitFor(() -> cards.getAdapter().getItemCount() == 24);
        // The third scroll binds the footer in its end state, which only sets the text and asks
        // for nothing, so the count stays at 24.
        assertEquals("没有更多了", loadMore(cards));
        assertEquals(24, cards.getAdapter().getItemCount());

        // A pull from the banner shows the first page again and stops the spinner.
        SmartRefreshLayout refresher = (SmartRefreshLayout) cards.getParent().getParent();
        pull(refresher);
        assertTrue(refresher.isRefreshing());
        // Refreshing drops the later pages, so the list is back to 11 rows: the first page plus
        // the footer.
        waitFor(() -> cards.getAdapter().getItemCount() == 11 && !refresher.isRefreshing());

        // A tap on a row records the apply and asks for login first.
        cards.scrollToPosition(0);
        settle();
        int before = clicks(0);
        row = cards.getLayoutManager().findViewByPosition(0);
        // These are the row's centre in the list's coordinates, and a DOWN followed by an UP 50 ms
        // later reads as a tap.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        cards.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        cards.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        started(LoginActivity_.class);
        // The click count is read from the backend, and the request is asynchronous, so the test
        // waits for it.
        waitFor(() -> clicks(0) == before + 1);

        login();
        // The pages on hand depend on the auto-advance; at least one of them links somewhere.
        for (int i = 0; i < pager.getChildCount(); i++) {
            pager.getChildAt(i).performClick();
        }
        // started returns the first matching intent and drains the rest, so the next call only
        // sees intents started after this line.
        assertTrue(started(PXSimpleWebViewActivity.class).getStringExtra("url").contains("/page/banner"));
        ((View) cards.getParent()).findViewById(R.id.album1).performClick();
        Intent page = started(PXSimpleWebViewActivity.class);
        assertEquals("招商银行", page.getStringExtra("productName"));
        assertTrue(page.getStringExtra("url").contains("/page/"));
    }

    @Test
    public void loadMoreWithoutNetworkOffersRetry() {
        RecyclerView cards = openTab();
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection before it asks for the next page.
        shadowOf(network).setActiveNetworkInfo(null);
        assertEquals("加载失败，点击重试", loadMore(cards));
        assertEquals("网络连接异常!", ShadowToast.getTextOfLatestToast());
        // The failed load keeps the first page and its footer, which now offers a retry.
        assertEquals(11, cards.getAdapter().getItemCount());
    }
}
