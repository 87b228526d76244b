/*
 * Splash screen that waits two seconds before opening either the guide or the main screen, and
 * meanwhile fetches the app's preset loan parameters once per process. initData, run after the
 * views are bound, starts the TimeCount timer and the HTTP request. onResult stores the parsed
 * response in static InitDatas fields. TimeCount.onFinish picks the next activity from the
 * isFirstIn preference and finishes this one.
 */
package com.ixrorel.daikuanba.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixrorel.daikuanba.R;
import com.ixrorel.daikuanba.staticdatas.InitDatas;
import com.pingxundata.pxcore.http.PXHttp;
import com.pingxundata.pxcore.metadata.entity.RequestResult;
import com.pingxundata.pxcore.utils.JsonAnalyzeUtil;
import com.pingxundata.pxcore.utils.ObjectHelper;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.math.MathContext;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.start_page)
public class LoanBarStartPageActivity extends CommonActivity implements PXHttp.OnResultHandler {

    /**
     * Request tag passed to PXHttp and returned as ajaxWhat so onResult can route the parameter
     * response.
     */
    static final int INITPARAM = 0;

    @ViewById(R.id.repayAmount)
    protected TextView repayAmount;

    @ViewById(R.id.loanUnitButton)
    protected ImageButton loanUnitButton;

    private TimeCount time;


    public static final String PREF_IS_USER_GUIDE_SHOWED = "is_user_guide_showed";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /**
         * 不是任务栈的根部时，若由桌面图标启动则直接结束
         * */
        if (!isTaskRoot()) {
            // A launcher-started copy that is not the task root sits on top of an already running
            // task; finishing it returns the user to that task.
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                // 如果是系统主onCreate入口则finish
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                }
            }
        }
    }

    @AfterViews
    void initData() {
        // 立即执行 此方法
        timer();

        /**
         *  获取网络端基础数据
         * */
        getAndWriteInitData();
    }

    @UiThread
    void timer() {

        // 2秒后，也就是2000毫秒后跳转
        // 每间隔1秒执行一次onTick()
        time = new TimeCount(2000, 1000);
        // Created on the UI thread through @UiThread, so CountDownTimer calls onTick and onFinish
        // there; the field lets onDestroy cancel it.
        time.start();
    }

    /**
     * 获取并存储初始数据
     */
    void getAndWriteInitData() {
        // 获取 初始化预置值
        getInitData();
    }

    /**
     * 获取 初始化预置值
     */
    void getInitData() {
        // isPullInitData is static, so once data has been stored later start pages skip the
        // request; a failed or empty response leaves it false and the next start page retries.
        if (!InitDatas.isPullInitData) {

            String inUrl = "https://203.0.113.10/front/parameter/findParameter.json";
            PXHttp.getInstance().setHandleInterface(this).getJson(inUrl, null, INITPARAM,String.class);
        }
    }

    @Override
    public void onResult(RequestResult result, String json, int ajaxWhat) {

        switch (ajaxWhat) {
            case INITPARAM:
                // Checked again because another response may already have filled InitDatas; it is
                // set before parsing so only the first accepted data object is stored.
                if(!InitDatas.isPullInitData && result.isSuccess())
                {
                    JSONObject dataObject = JsonAnalyzeUtil.toJSONObject(json);
                    if (ObjectHelper.isNotEmpty(dataObject)) {
                        JSONObject dataJsonObject = dataObject.getJSONObject("data");
                        if (!ObjectHelper.isEmpty(dataJsonObject)) {
                            InitDatas.isPullInitData = true;
                            // A missing or empty suspendFlag defaults to 1. Amounts pass through
                            // their string form into BigDecimal and intValue truncates them, so
                            // 5000.9 becomes 5000.
                            InitDatas.SUSPENDFLAG = ObjectHelper.isNotEmpty(dataJsonObject.getFloat("suspendFlag")) ? dataJsonObject.getFloat("suspendFlag").intValue() : 1;
                            InitDatas.limitLowAmount = new BigDecimal("" + dataJsonObject.get("startAmount")).intValue();
                            InitDatas.limitHeightAmount = new BigDecimal("" + dataJsonObject.get("endAmount")).intValue();
                            // Period bounds keep the server's text and gain a unit suffix, e.g. 7
                            // becomes 7天.
                            InitDatas.dayStart = dataJsonObject.getString("startPeriodDay") + "天";
                            InitDatas.dayEnd = dataJsonObject.getString("endPeriodDay") + "天";

                            InitDatas.mounthStart = dataJsonObject.getString("startPeriodMonth") + "月";
                            InitDatas.mounthEnd = dataJsonObject.getString("endPeriodMonth") + "月";

                            InitDatas.rateYear = dataJsonObject.getBigDecimal("loanRate");

                            // loanRate is an annual percentage turned into a daily rate on a
                            // 360-day year: 18 gives 0.18, then 0.18/360 = 0.0005. Dividing by 100
                            // always terminates, but dividing by 360 may not, so that step uses
                            // DECIMAL64 to avoid an ArithmeticException.
                            if (ObjectHelper.isNotEmpty(InitDatas.rateYear))
                                InitDatas.rateDay = InitDatas.rateYear.divide(new BigDecimal(100)).divide(new BigDecimal(360), MathContext.DECIMAL64);

                            // Thirty daily rates make the monthly rate, so 0.0005 gives 0.015.
                            if (ObjectHelper.isNotEmpty(InitDatas.rateDay))
                                InitDatas.rateMounth = InitDatas.rateDay.multiply(new BigDecimal(30));
                        }
                    }
                }
                break;

        }
    }

    /**
     * Failures leave InitDatas at its earlier values, and the splash still moves on when the timer
     * ends.
     */
    @Override
    public void onError(int ajaxWhat) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling keeps onFinish from opening the next screen after this activity is gone.
        if (time != null) {
            time.cancel();
            time = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MobclickAgent needs the matching onPause call below to close the page session opened
        // here.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    // 自定义时间类 ：用来定时跳转到下一个页面，主要用到CountDownTimer这个类，
    // 这个在android中是一个类似计时器的工具类。
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            // 参数依次为毫秒为单位的未来时间，和间隔时间.
            super(millisInFuture, countDownInterval);
        }

        /**
         * 每隔countDownInterval毫秒会回调一次onTick()
         */
        @Override
        public void onTick(long millisUntilFinished) {
            Log.v("TIME", millisUntilFinished + "");
        }

        /**
         * 倒计时完成后调用
         * 跳转界面
         */
        @Override
        public void onFinish() {

            SharedPreferences preferences = getSharedPreferences("first_pref",
                    MODE_PRIVATE);
            // Defaults to true when the preference has never been written, so a fresh install goes
            // to GuideActivity.
            boolean isFirstIn = preferences.getBoolean("isFirstIn", true);


            if (isFirstIn) {

                Intent indent = new Intent(LoanBarStartPageActivity.this,
                        GuideActivity.class);
                startActivity(indent);


            } else {

                Intent indent = new Intent(LoanBarStartPageActivity.this,
                        AppMainActivity_.class);
                startActivity(indent);

            }

            // Finishing removes the splash from the back stack, so Back from the next screen does
            // not return here.
            LoanBarStartPageActivity.this.finish();
        }
    }
}
