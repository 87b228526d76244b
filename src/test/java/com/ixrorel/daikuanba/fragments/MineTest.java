/*
 * Covers the mine tab before and after login, logout, the apply record list, the about screen and
 * the contact call. openTab selects tab 3 and waits until the version text exists. text reads a
 * TextView's current text by id. Tests log in through AppTestBase.login, which sets the session at
 * the backend and the login flags in InitDatas, and then reopen the tab so that it shows the new
 * state.
 */
package com.ixrorel.daikuanba.fragments;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ixrorel.daikuanba.AppTestBase;
import com.ixrorel.daikuanba.activity.AboutUsActivity_;
import com.ixrorel.daikuanba.activity.AppMainActivity_;
import com.ixrorel.daikuanba.activity.ApplyRecordListActivity_;
import com.ixrorel.daikuanba.activity.LoginActivity_;
import com.ixrorel.daikuanba.activity.ProductDetailsActivity_;
import com.ixrorel.daikuanba.activity.R;
import com.ixrorel.daikuanba.staticdatas.InitDatas;
import com.ixrorel.daikuanba.view.PxListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mine tab, apply records, about and contact. */
public class MineTest extends AppTestBase {

    private static AppMainActivity_ openTab() {
        AppMainActivity_ main = start(AppMainActivity_.class, null);
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(3);
        waitFor(() -> main.findViewById(R.id.versionStr) != null);
        return main;
    }

    private static String text(AppMainActivity_ main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void loggedOutAndLoggedInViewsWithLogout() {
        AppMainActivity_ main = openTab();
        assertEquals("请登录", text(main, R.id.minePhoneNum));
        // While logged out the logout button is INVISIBLE, so it still takes up its space in the
        // layout.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.logOutButton).getVisibility());
        assertEquals("版本号 1.0.0", text(main, R.id.versionStr));
        main.findViewById(R.id.minePhoneNum).performClick();
        started(LoginActivity_.class);

        login();
        main = openTab();
        // The phone number is masked as its first four digits, four stars and its last three:
        // 13800138000 becomes 1380****000.
        assertEquals("1380****000", text(main, R.id.minePhoneNum));
        main.findViewById(R.id.logOutButton).performClick();
        assertTrue(dialogText().contains("确定退出？"));
        // The dialog's confirm button is found by its label "确定".
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        waitFor(() -> !InitDatas.isLogin);
        started(AppMainActivity_.class);
        // Logout leaves the stored password as an empty string and does not remove the key, since
        // the default here is null.
        assertEquals("", main.getSharedPreferences("security", 0).getString("pass", null));
        // After logout the backend no longer accepts the client's session, so the apply list
        // request fails.
        assertFalse(request(false, "/front/product/findApplyList.json").isSuccess());
    }

    @Test
    public void applyRecordsListEmptyAndFailure() {
        ApplyRecordListActivity_ records = start(ApplyRecordListActivity_.class, null);
        started(LoginActivity_.class);
        // Without login, the record list sends the user to login and finishes itself.
        assertTrue(records.isFinishing());
        openTab().findViewById(R.id.applyLine).performClick();
        started(LoginActivity_.class);

        login();
        openTab().findViewById(R.id.applyLine).performClick();
        records = start(ApplyRecordListActivity_.class, started(ApplyRecordListActivity_.class));
        View empty = records.findViewById(R.id.nodataBack);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);

        // Two applies are made through the HTTP client directly, so the list has data only after a
        // refresh.
        request(true, "/front/product/applyProduct.json", "productId", "1");
        request(true, "/front/product/applyProduct.json", "productId", "2");
        PxListView list = records.findViewById(R.id.listview);
        pull(list);
        waitFor(() -> list.getAdapter().getCount() == 4);
        assertEquals(View.GONE, empty.getVisibility());
        // Scroll state 0 is SCROLL_STATE_IDLE. Reporting it imitates a scroll coming to rest, and
        // the count staying at 4 shows that no further rows were added.
        list.onScrollStateChanged(list, 0);
        settle();
        assertEquals(4, list.getAdapter().getCount());
        list.getAdapter().getView(1, null, list).performClick();
        // Row 1 of the refreshed list must open the details of product 2.
        assertEquals("2", started(ProductDetailsActivity_.class).getStringExtra("productId"));
    }

    @Test
    public void aboutUsShowsNameAndVersion() {
        openTab().findViewById(R.id.aboutUsLine).performClick();
        AboutUsActivity_ about = start(AboutUsActivity_.class, started(AboutUsActivity_.class));
        String texts = texts(about.getWindow().getDecorView());
        assertTrue(texts, texts.contains("关于我们|") && texts.contains("讯闪贷|") && texts.contains("版本号 1.0.0|"));
        about.findViewById(R.id.backImageButton).performClick();
        // The back button finishes the about screen.
        assertTrue(about.isFinishing());
    }

    @Test
    public void contactCallsWithPermission() {
        AppMainActivity_ main = openTab();
        main.findViewById(R.id.contactLine).performClick();
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "呼叫").performClick();
        // The first tap on "呼叫" lacks CALL_PHONE, so the app shows a dialog explaining the
        // permission first.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialogText().contains("请开启拨打电话权限，以便能联系到我们"));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // The first tap asks the system for the permission.
        assertEquals(104, shadowOf(main).getLastRequestedPermission().requestCode & 0xffff);

        // Once the permission is granted, the same two taps place the call directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        main.findViewById(R.id.contactLine).performClick();
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "呼叫").performClick();
        Intent call = lastStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call goes to the number that the shown screens dial.
        assertEquals("tel:4000000000", call.getDataString());
    }
}
