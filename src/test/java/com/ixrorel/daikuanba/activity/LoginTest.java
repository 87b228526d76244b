package com.ixrorel.daikuanba.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import com.ixrorel.daikuanba.AppTestBase;
import com.ixrorel.daikuanba.staticdatas.InitDatas;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login by SMS code, the agreement, and the location permission flow. */
public class LoginTest extends AppTestBase {

    /**
     * Each call builds a new activity, so no countdown carries over between calls, while the
     * backend's record of sent codes does; the settle lets the click's dialog or request run
     * before the caller looks.
     */
    private static LoginActivity_ codeRequest(String phone) {
        LoginActivity_ login = start(LoginActivity_.class, null);
        login.phoneNumXEditText.setText(phone);
        login.getValidateCode.performClick();
        settle();
        return login;
    }

    @Test
    public void codeRequestChecksPhoneAndCountsDown() {
        // Each check reads the latest dialog, so it must come straight after its own request,
        // before the next one shows another.
        codeRequest("");
        assertTrue(dialogText().contains("请输入手机号"));
        codeRequest("12345");
        assertTrue(dialogText().contains("请输入正确手机号"));

        LoginActivity_ login = codeRequest(PHONE);
        // The label already reads 59 seconds because the first countdown tick ran inside
        // codeRequest's settle.
        assertEquals("59秒后重新发送", login.getValidateCode.getText().toString());
        assertFalse(login.getValidateCode.isClickable());
        // Waiting until the backend holds a code puts the second request inside the backend's
        // one-minute window.
        waitFor(() -> backend.lastCode(PHONE) != null);

        // The backend refuses a second code within a minute: its message shows and the countdown stops.
        LoginActivity_ again = codeRequest(PHONE);
        // The refusal comes back as the backend's message in a dialog, and the button returns to
        // its idle label.
        waitFor(() -> dialogText().contains("验证码已发送，请60秒后再试"));
        assertEquals("获取验证码", again.getValidateCode.getText().toString());
    }

    @Test
    public void loginWithSentCode() {
        LoginActivity_ login = codeRequest(PHONE);
        waitFor(() -> backend.lastCode(PHONE) != null);
        // The code the backend actually sent is typed, so the login succeeds.
        login.validateCodeXEditText.setText(backend.lastCode(PHONE));
        login.loginButton.performClick();
        waitFor(() -> InitDatas.isLogin);
        started(AppMainActivity_.class);
        assertTrue(login.isFinishing());
        // After login the code is stored as "pass" in the "security" preferences, and a new login
        // screen starts with the phone already filled.
        assertEquals(backend.lastCode(PHONE), login.getSharedPreferences("security", 0).getString("pass", null));
        assertEquals(PHONE, start(LoginActivity_.class, null).phoneNumXEditText.getText().toString());
        assertEquals("//", backend.area(PHONE));
    }

    @Test
    public void networkFailureStopsCountdownAndLoading() {
        // Requests now go to a loopback port where nothing listens, so both the code request and
        // the login fail.
        serverDown();
        LoginActivity_ login = codeRequest(PHONE);
        waitFor(() -> "获取验证码".equals(login.getValidateCode.getText().toString()));
        assertEquals("网络连接异常!", ShadowToast.getTextOfLatestToast());

        login.validateCodeXEditText.setText("123456");
        login.loginButton.performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // One network-error toast comes from the failed code request and one from the failed
        // login.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void loginFailureShowsBackendMessage() {
        // With both fields empty the click shows a dialog at once.
        LoginActivity_ login = start(LoginActivity_.class, null);
        login.loginButton.performClick();
        settle();
        assertTrue(dialogText().contains("请输入手机号或验证码"));

        // A code is sent for PHONE first, so "000000" is checked by the backend against a sent
        // code and its error message shows in the dialog.
        sendCode();
        login.phoneNumXEditText.setText(PHONE);
        login.validateCodeXEditText.setText("000000");
        login.loginButton.performClick();
        waitFor(() -> dialogText().contains("验证码错误"));
        assertFalse(InitDatas.isLogin);
    }

    @Test
    public void agreementToggleAndLinks() {
        LoginActivity_ login = start(LoginActivity_.class, null);
        // The first tap unticks the agreement, disabling login and swapping its background; the
        // second tap restores both.
        login.agreeBu.performClick();
        assertFalse(login.loginButton.isEnabled());
        assertEquals(R.drawable.dis_cornerbottom, shadowOf(login.loginButton.getBackground()).getCreatedFromResId());
        login.agreeBu.performClick();
        assertTrue(login.loginButton.isEnabled());
        assertEquals(R.drawable.cornerbottom, shadowOf(login.loginButton.getBackground()).getCreatedFromResId());

        login.findViewById(R.id.agreement).performClick();
        // started drains the started intents and hands the agreement intent back to build that
        // screen.
        RegisterProActivity_ agreement = start(RegisterProActivity_.class, started(RegisterProActivity_.class));
        assertEquals("注册协议", ((TextView) agreement.findViewById(R.id.topTitle)).getText().toString());
        assertTrue(texts(agreement.getWindow().getDecorView()).contains("服务内容"));
        agreement.findViewById(R.id.backImageButton).performClick();
        assertTrue(agreement.isFinishing());

        login.onBackPressed();
        started(AppMainActivity_.class);
    }

    @Test
    public void locationPermissionFlow() {
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION};
        // With location denied, the code button asks for the permission with request code 101 and
        // sends nothing yet.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(location);
        LoginActivity_ login = codeRequest(PHONE);
        assertEquals(101, shadowOf(login).getLastRequestedPermission().requestCode);
        // The code is asked for once the user has answered the prompt.
        assertNull(backend.lastCode(PHONE));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(location);
        // Granting shows a toast and goes on to send the code.
        login.onRequestPermissionsResult(101, location, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("权限授予成功", ShadowToast.getTextOfLatestToast());
        waitFor(() -> backend.lastCode(PHONE) != null);

        // A denial shows a dialog whose confirm button opens the app's details page in system
        // settings.
        login.onRequestPermissionsResult(101, location, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(dialogText().contains("请开启定位权限，以便能及时获取您的位置"));
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                lastStarted().getAction());
    }
}
