/*
 * Covers the start path: the splash loads parameters from the backend into InitDatas statics, then
 * after two seconds of looper time finishes and opens the guide or the main screen, depending on
 * the "isFirstIn" flag in "first_pref". The guide's button clears that flag, so later launches go
 * straight to the main screen. The main screen tests switch bottom tabs, show an update dialog,
 * log in with stored credentials and leave by pressing back twice.
 */
package com.ixrorel.daikuanba.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ixrorel.daikuanba.AppTestBase;
import com.ixrorel.daikuanba.creditcard.fragment.CreditCardFragment;
import com.ixrorel.daikuanba.fragments.HomePageFragment;
import com.ixrorel.daikuanba.fragments.MeassageFragment;
import com.ixrorel.daikuanba.fragments.MinePageFragment;
import com.ixrorel.daikuanba.staticdatas.InitDatas;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Splash, guide and the main screen. */
public class StartTest extends AppTestBase {

    /**
     * The package manager's launch intent, so the splash starts the way a launcher starts it.
     */
    private static Intent launcher() {
        Context context = RuntimeEnvironment.getApplication();
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    @Test
    public void splashLoadsParameters() {
        start(LoanBarStartPageActivity_.class, launcher());
        waitFor(() -> InitDatas.isPullInitData);
        assertEquals(500, InitDatas.limitLowAmount);
        assertEquals(20000, InitDatas.limitHeightAmount);
        assertEquals("7天", InitDatas.dayStart);
        assertEquals(0, new BigDecimal("0.001").compareTo(InitDatas.rateDay));
        assertEquals(0, new BigDecimal("0.03").compareTo(InitDatas.rateMounth));
    }

    @Test
    public void guideShowsOnFirstStartOnly() {
        LoanBarStartPageActivity_ splash = start(LoanBarStartPageActivity_.class, launcher());
        // Two seconds of looper time run the splash's delayed step, which finishes it and starts
        // the guide on a first start.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());
        GuideActivity guide = start(GuideActivity.class, started(GuideActivity.class));
        guide.findViewById(R.id.guideStart).performClick();
        started(AppMainActivity_.class);
        assertFalse(guide.getSharedPreferences("first_pref", 0).getBoolean("isFirstIn", true));

        start(LoanBarStartPageActivity_.class, launcher());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        started(AppMainActivity_.class);
    }

    @Test
    public void secondLauncherStartFinishesItself() {
        // Marked as not the task root before setup, the splash finishes itself during creation.
        ActivityController<LoanBarStartPageActivity_> second = Robolectric.buildActivity(LoanBarStartPageActivity_.class, launcher());
        shadowOf(second.get()).setIsTaskRoot(false);
        assertTrue(second.setup().get().isFinishing());
    }

    @Test
    public void tabsSwapFragmentsAndMessagesNeedLogin() {
        // Tab 0 is home with the floating button, 2 the credit card fragment, 3 mine, and 1
        // messages, which needs a session.
        AppMainActivity_ main = start(AppMainActivity_.class, null);
        BottomNavigationBar bar = main.findViewById(R.id.bottom_navigation_bar);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.layFrame) instanceof HomePageFragment);
        assertEquals(View.VISIBLE, main.findViewById(R.id.wallFloatingButton).getVisibility());
        bar.selectTab(2);
        // Waits until album4 exists and has a click listener, showing the credit card content has
        // been set up.
        waitFor(() -> main.findViewById(R.id.album4) != null && main.findViewById(R.id.album4).hasOnClickListeners());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.layFrame) instanceof CreditCardFragment);
        bar.selectTab(3);
        settle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.layFrame) instanceof MinePageFragment);
        // Without a session the messages tab opens login and finishes the main screen; after
        // login() a new main screen shows the messages fragment.
        bar.selectTab(1);
        settle();
        started(LoginActivity_.class);
        assertTrue(main.isFinishing());

        login();
        AppMainActivity_ again = start(AppMainActivity_.class, null);
        ((BottomNavigationBar) again.findViewById(R.id.bottom_navigation_bar)).selectTab(1);
        settle();
        assertTrue(again.getSupportFragmentManager().findFragmentById(R.id.layFrame) instanceof MeassageFragment);
    }

    @Test
    public void updateDialogForNewerVersion() {
        // The backend's version code is raised to 2 before the main screen starts, so it shows the
        // update dialog.
        backend.data().getJSONObject("version").put("versionCode", 2);
        start(AppMainActivity_.class, null);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(dialogText().contains("发现新版本"));
    }

    @Test
    public void autoLoginWithStoredCode() {
        Context context = RuntimeEnvironment.getApplication();
        // The same "security" keys that login writes; commit stores them before the main screen
        // starts and logs in by itself.
        context.getSharedPreferences("security", 0).edit().putString("user", PHONE).putString("pass", sendCode()).commit();
        start(AppMainActivity_.class, null);
        waitFor(() -> InitDatas.isLogin);
        assertEquals(PHONE, InitDatas.currentPhoneNum);
    }

    @Test
    public void backTwiceLeavesThroughSplash() {
        // The first back press only shows the exit toast; the second starts the splash.
        AppMainActivity_ main = start(AppMainActivity_.class, null);
        main.onBackPressed();
        assertEquals("再按一次退出讯闪贷", ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        started(LoanBarStartPageActivity_.class);
    }
}
