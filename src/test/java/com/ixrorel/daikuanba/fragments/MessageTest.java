/*
 * Checks the message tab against the backend, including the ring icon that marks a message as read
 * or new, and the failure toast of the message detail. openTab selects tab 1 and waits until the
 * list adapter reports 12 rows. ring reports which drawable resource a row's ring icon was created
 * from.
 */
package com.ixrorel.daikuanba.fragments;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ixrorel.daikuanba.AppTestBase;
import com.ixrorel.daikuanba.activity.AppMainActivity_;
import com.ixrorel.daikuanba.activity.MessageDetailActivity_;
import com.ixrorel.daikuanba.activity.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The message tab and the message detail. */
public class MessageTest extends AppTestBase {

    private static ListView openTab() {
        AppMainActivity_ main = start(AppMainActivity_.class, null);
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(1);
        waitFor(() -> main.findViewById(R.id.msgList) != null
                && ((ListView) main.findViewById(R.id.msgList)).getAdapter().getCount() == 12);
        return main.findViewById(R.id.msgList);
    }

    private static int ring(ListView list, int row) {
        // A null convertView makes the adapter build a fresh row, so the icon reflects the data as
        // it is now.
        ImageView ring = list.getAdapter().getView(row, null, list).findViewById(R.id.msg_iv_ring);
        return shadowOf(ring.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void openedMessageShowsAndIsMarkedRead() {
        login();
        ListView list = openTab();
        assertEquals(R.mipmap.ic_msg_ring_new, ring(list, 0));
        String row = texts(list.getAdapter().getView(0, null, list));

        list.getAdapter().getView(0, null, list).findViewById(R.id.lineContent).performClick();
        // The detail is built from the intent that the row's click started, so it gets the same
        // extras the app passed.
        MessageDetailActivity_ detail = start(MessageDetailActivity_.class, started(MessageDetailActivity_.class));
        // texts of a single TextView is its text followed by '|', so "|" means the title is still
        // empty.
        waitFor(() -> detail.findViewById(R.id.msg_tv_title).isShown() && !texts(detail.findViewById(R.id.msg_tv_title)).equals("|"));
        String shown = texts(detail.findViewById(R.id.msg_tv_title)) + texts(detail.findViewById(R.id.msg_tv_time));
        // The list row's texts must begin with the detail's title and then its time.
        assertTrue(row + " / " + shown, row.startsWith(shown));

        // Opening the tab again reloads the list: only the opened first message turns to the old
        // ring, and the second stays new.
        list = openTab();
        assertEquals(R.mipmap.ic_msg_ring_old, ring(list, 0));
        assertEquals(R.mipmap.ic_msg_ring_new, ring(list, 1));
    }

    @Test
    public void failedDetailShowsToast() {
        start(MessageDetailActivity_.class, new Intent().putExtra("msgId", "1"));
        waitFor(() -> "网络请求出错".equals(ShadowToast.getTextOfLatestToast()));

        // The first detail runs with the backend up and no login, the second with nothing
        // listening; both end in the same toast.
        serverDown();
        start(MessageDetailActivity_.class, new Intent().putExtra("msgId", "1"));
        // The toast text is the same both times, so the count of 2 is what shows that the second
        // start raised its own toast.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("网络请求出错", ShadowToast.getTextOfLatestToast());
    }
}
