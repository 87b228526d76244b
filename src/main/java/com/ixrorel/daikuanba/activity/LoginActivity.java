/*
 * Logs a user in with a phone number and an SMS verification code. Tapping the code button checks
 * the number, starts a 60-second countdown on the button, looks up the device location and posts
 * an SMS request. Tapping login shows a loading dialog, looks up the location and posts the number
 * and code. Both requests report back through onResult and onError, which tell them apart by the
 * LOGIN and SENDSMSVERIFY flags. A successful login saves the number, sets the static login state
 * in InitDatas and replaces this screen with the main screen, while a terms toggle enables or
 * disables the login button.
 */
package com.ixrorel.daikuanba.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.ixrorel.daikuanba.interfaces.IFunction;
import com.ixrorel.daikuanba.library.LoadingAlertDialog;
import com.ixrorel.daikuanba.library.XEditText;
import com.ixrorel.daikuanba.staticdatas.InitDatas;
import com.ixrorel.library.commondialog.CommomDialog;
import com.pingxundata.pxcore.http.PXHttp;
import com.pingxundata.pxcore.metadata.entity.RequestResult;
import com.pingxundata.pxcore.utils.GDlocationUtil;
import com.pingxundata.pxcore.utils.ObjectHelper;
import com.pingxundata.pxcore.utils.SharedPrefsUtil;
import com.pingxundata.pxcore.utils.ToastUtils;
import com.pingxundata.pxcore.utils.ValidateUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * 登陆界面
 */
@EActivity(R.layout.login)
public class LoginActivity extends CommonActivity implements PXHttp.OnResultHandler {

    // 登录、获取验证码
    private static final int LOGIN = 0, SENDSMSVERIFY = 1;
    @ViewById(R.id.validateCode)
    protected XEditText validateCodeXEditText;
    @ViewById(R.id.phoneNum)
    protected XEditText phoneNumXEditText;
    @ViewById(R.id.getValidateCode)
    protected TextView getValidateCode;
    @ViewById(R.id.agreeBu)
    protected ImageView agreeBu;
    @ViewById(R.id.loginButton)
    protected Button loginButton;
    @ViewById(R.id.include_top_container)
    protected RelativeLayout include_top_container;
    /**
     * Countdown currently shown on the code button; null before the first code request and again
     * after onDestroy.
     */
    private TimeCount time;
    /**
     * Starts true to match the login button being enabled by default; only agreeClick flips it.
     */
    private boolean isAgree = true;
    private LoadingAlertDialog loadingAlertDialog;
    /**
     * Copied from the inputs when login is tapped, so onResult can pass them on when the reply
     * arrives later.
     */
    String phoneNum, validateCode;

    @Override
    void setStep_back() {
        super.setStep_back();
    }

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        setTopTitle("登录");
        loadingAlertDialog = new LoadingAlertDialog(this);


    }

    @Override
    void setTopTitle(String t) {
        super.setTopTitle(t);
    }

    @AfterViews
    void initViews() {
        include_top_container.setVisibility(View.VISIBLE);
        // Number saved by the last successful login; the default empty string leaves the field
        // blank when nobody has logged in yet.
        String phoneNums=SharedPrefsUtil.getValue(LoginActivity.this, "user_info", "currentPnoneNm", "");
        phoneNumXEditText.setText(phoneNums);

    }

    @Click(R.id.agreeBu)
    void agreeClick() {
        // Unticking the terms box disables the login button and greys its background; ticking it
        // again restores both.
        if (isAgree) {
            agreeBu.setBackgroundResource(R.mipmap.disa);
            loginButton.setEnabled(false);
            loginButton.setBackgroundResource(R.drawable.dis_cornerbottom);
            isAgree = false;
        } else {
            agreeBu.setBackgroundResource(R.mipmap.agree_new);
            loginButton.setEnabled(true);
            loginButton.setBackgroundResource(R.drawable.cornerbottom);
            isAgree = true;
        }
    }

    @Click(R.id.agreement)
    void registerProtocolClick() {
        Intent intent = new Intent(this.getBaseContext(), RegisterProActivity_.class);
        startActivity(intent);
    }

    /**
     * 获取验证码
     */
    @Click(R.id.getValidateCode)
    void getValidateCode() {
        // Two checks run in turn: empty input first, then the format check in
        // ValidateUtil.isPhone, each with its own prompt.
        String phoneNum = phoneNumXEditText.getText().toString();
        if (ObjectHelper.isNotEmpty(phoneNum)) {
            if (ValidateUtil.isPhone(phoneNum)) {
                // The countdown starts before the location lookup, so the button is locked at once
                // and a second tap cannot queue another request while the lookup runs.
                timer();
                getCellLac(new IFunction() {
                    @Override
                    public void doFunction(Object object) {
                        // The field is read again when the location arrives, so the number sent is
                        // whatever the field holds at that moment.
                        String phoneNum = phoneNumXEditText.getText().toString();
                        sendSMS(object, phoneNum);
                    }
                });


            } else {
                alertMsg("提示", "请输入正确手机号", null);
            }

        } else {
            alertMsg("提示", "请输入手机号", null);
        }
    }

    void sendSMS(Object object, String phoneNum) {
        // The callback object is cast to AMapLocation, and the area is built as
        // province/city/district. It is kept in the static InitDatas.APPLY_AREA, where the product
        // detail screen later reads it.
        AMapLocation aMapLocation = (AMapLocation) object;
        InitDatas.APPLY_AREA = aMapLocation.getProvince() + "/" + aMapLocation.getCity() + "/" + aMapLocation.getDistrict();
        String url = "https://203.0.113.10/common/sendSmsVerify.json";
        Map<String, String> parameters = new HashMap<>();
        parameters.put("phone", phoneNum);
        parameters.put("applyArea", InitDatas.APPLY_AREA);
        parameters.put("channelNo", InitDatas.CURRENT_MARKET);//渠道码
        parameters.put("appName", InitDatas.APP_NAME);
        // Tagged SENDSMSVERIFY so that onResult and onError route the reply to the countdown
        // handling.
        PXHttp.getInstance().setHandleInterface(LoginActivity.this).upJson(url, new JSONObject(parameters), SENDSMSVERIFY, String.class);
    }

    /**
     * 停止定时
     */
    @UiThread
    void stopTimer() {
        // CountDownTimer.cancel does not fire onFinish, so onFinish is called by hand first to
        // reset the button text, colour and clickability straight away.
        if (ObjectHelper.isNotEmpty(time)) {
            time.onFinish();
            time.cancel();
        }
    }

    /**
     * 验证码定时器
     */
    @UiThread
    void timer() {
        // Runs 60000 ms in total with a tick every 1000 ms; each call replaces the TimeCount held
        // in the field.
        time = new TimeCount(60000, 1000);
        time.start();
    }

    void jumpToMainActivity(RequestResult requestResult, String phoneNum, String validateCOde) {
        // On success the number and code go into the private "security" preferences. The number is
        // also stored under user_info/currentPnoneNm, which initViews reads to prefill the field.
        if (requestResult.isSuccess()) {
            InitDatas.isLogin = true;
            InitDatas.currentPhoneNum = phoneNum;

            //保存账号密码信息到本地
            SharedPreferences pref2 = getSharedPreferences("security", MODE_PRIVATE);
            pref2.edit().putString("user", phoneNum).putString("pass", validateCOde).commit();
            // 保存手机号
            SharedPrefsUtil.putValue(LoginActivity.this, "user_info", "currentPnoneNm", phoneNum);

            Intent intent = new Intent(this,
                    AppMainActivity_.class);
            // The loading dialog opened by loginButtonClick is closed on both branches: before
            // leaving on success, and after the error alert otherwise.
            loadingAlertDialog.dismiss();
            startActivity(intent);
            this.finish();
        } else {
            alertMsg("错误", requestResult.getMessage(), "确定");
            loadingAlertDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // Back always opens the main screen and closes this one, instead of returning to whichever
        // screen opened login.
        Intent intent = new Intent(this,
                AppMainActivity_.class);
        startActivity(intent);
        this.finish();
    }

    /**
     * 登录
     */
    @Click(R.id.loginButton)
    void loginButtonClick() {
        try {
            phoneNum = phoneNumXEditText.getText().toString();
            validateCode = validateCodeXEditText.getText().toString();
            if (ObjectHelper.isNotEmpty(phoneNum) && ObjectHelper.isNotEmpty(validateCode)) {
                String url = "https://203.0.113.10/common/passwordLogin.json";
                // The dialog is shown before the location lookup because the request is only
                // posted from inside the location callback. It is closed in jumpToMainActivity or
                // in onError.
                loadingAlertDialog.show("登录中");

                Map<String, String> parameters = new HashMap<>();
                parameters.put("userName", phoneNum);
                parameters.put("password", validateCode);
                parameters.put("appName",InitDatas.APP_NAME );
                parameters.put("channelNo",InitDatas.CURRENT_MARKET );
                GDlocationUtil.init(this);
                // GDlocationUtil.init runs before every lookup, and applyArea is the last
                // parameter added, once the location is known.
                GDlocationUtil.getCurrentLocation(aMapLocation -> {
                    InitDatas.APPLY_AREA = aMapLocation.getProvince() + "/" + aMapLocation.getCity() + "/" + aMapLocation.getDistrict();
                    parameters.put("applyArea", InitDatas.APPLY_AREA);
                    PXHttp.getInstance().setHandleInterface(LoginActivity.this).upJson(url, new JSONObject(parameters), LOGIN, String.class);
                });
            } else {
                alertMsg("提示", "请输入手机号或验证码", null);
            }
        } catch (Exception e) {
            // Any exception thrown while building the request is logged under the ERROR tag and
            // not shown to the user.
            Log.v("ERROR", "登录出错", e.fillInStackTrace());
        }
    }

    private void init() {


    }

    @Override
    public void onResult(RequestResult requestResult, String data, int flag) {
        switch (flag) {
            case LOGIN:
                jumpToMainActivity(requestResult, phoneNum, validateCode);
                break;
            case SENDSMSVERIFY:
                // A successful SMS reply needs no action, so the countdown keeps running. On
                // failure the server message appears in a centred dialog, and the timer is stopped
                // so the button can be tapped again.
                if (!requestResult.isSuccess()) {
                    CommomDialog commomDialog = new CommomDialog(this, R.style.dialog, requestResult.getMessage(), (dialog, confirmed) -> {
                        dialog.dismiss();
                    });
                    commomDialog.setTitle("提示").setContentPosition(Gravity.CENTER).show();
                    stopTimer();
                }
                break;
        }
    }

    @Override
    public void onError(int flag) {
        // A failed SMS request unlocks the code button. Any other flag is a login request, so its
        // loading dialog is closed instead.
        if (flag == SENDSMSVERIFY) {
            stopTimer();
        } else {
            loadingAlertDialog.dismiss();
        }
        ToastUtils.showToast(this, "网络连接异常!");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelled so the timer stops calling back into the views once the screen is gone.
        if (time != null) {
            time.cancel();
            time = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            getValidateCode.setText("获取验证码");
            getValidateCode.setTextColor(Color.parseColor("#FB3453"));
            getValidateCode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Shows whole seconds left, truncated, so 42500 ms shows 42. The text stays grey and
            // the button unclickable for the whole countdown, until onFinish restores the accent
            // colour and clickability.
            getValidateCode.setText(millisUntilFinished / 1000 + "秒后重新发送");
            getValidateCode.setTextColor(Color.parseColor("#CCCCCC"));
            getValidateCode.setClickable(false);
        }
    }

}
