/*
 * Hosts the main screen: a four-tab bottom bar whose selection swaps one of four prebuilt
 * fragments into the layFrame container, with a home fragment shown first. On creation it checks
 * for an app update. When InitDatas.isLogin is false, it gets a location through getCellLac and
 * posts the stored user name and password, together with a province/city/district string, to a
 * login endpoint. onResult then sets the shared InitDatas login state, which the message tab
 * checks before it opens. Back must be pressed twice within two seconds to leave, and lifecycle
 * and permission calls are passed on to the analytics agent and WallManager.
 */
package com.ixrorel.daikuanba.activity;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.ixrorel.daikuanba.creditcard.fragment.CreditCardFragment;
import com.ixrorel.daikuanba.fragments.HomePageFragment;
import com.ixrorel.daikuanba.fragments.MeassageFragment;
import com.ixrorel.daikuanba.fragments.MinePageFragment;
import com.ixrorel.daikuanba.interfaces.IFunction;
import com.ixrorel.daikuanba.staticdatas.InitDatas;
import com.pingxundata.pxcore.autoupdate.UpdateChecker;
import com.pingxundata.pxcore.http.PXHttp;
import com.pingxundata.pxcore.metadata.entity.RequestResult;
import com.pingxundata.pxcore.utils.WallManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * app主页面
 * 包括底部的bottombar
 */
@EActivity(R.layout.app_main)
public class AppMainActivity extends CommonActivity  implements PXHttp.OnResultHandler {
    protected TextView loanAmountView;
    protected TextView topAmountView;
    protected TextView limitDateStart;
    protected TextView limitDateEnd;
    @ViewById(R.id.loanUnitButton)
    protected ImageButton loanUnitButton;
    @ViewById(R.id.repayAmount)
    protected TextView repayAmount;
    @ViewById(R.id.repayDate)
    protected TextView repayDate;

    /**
     * Built once in initPage in tab order (home, message, credit card, mine), so a tab position
     * indexes straight into this list; the same fragment instances are reused each time a tab is
     * selected.
     */
    private ArrayList<Fragment> fragments;//fragment列表
    private boolean isDay =true;
    /**
     * Time in milliseconds of the last back press that showed the exit toast; it starts at 0, so
     * the first press always shows the toast.
     */
    private long preTime;//用以统计上次点击后退键的时间

    /**
     * Request type passed to PXHttp and matched in onResult to pick out the auto-login reply.
     */
    static final int AUTOLOGIN=0;

    Notification.Builder builder;
    /**
     * Hold the credentials read in autoLogin until onResult writes them back to preferences after
     * a successful login.
     */
    String phoneNum="";
    String validateCd="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The update check is keyed by the market and the app name joined with a dash.
        UpdateChecker.checkForDialog(this,
                InitDatas.CURRENT_MARKET+"-"+InitDatas.APP_NAME,
                "https://203.0.113.10/front/product/findProductVersion.json");//不传入downloadUrl
        //每次主页进入都执行自动登录
        autoLogin();
    }

    /**
     * Runs after the layout's views are bound, so findViewById here finds the bar and the floating
     * button.
     */
    @AfterViews
    void initPage() {
        BottomNavigationBar bottomNavigationBar = findViewById(R.id.bottom_navigation_bar);
        bottomNavigationBar.setMode(BottomNavigationBar.MODE_FIXED);
        bottomNavigationBar.setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_STATIC);
        bottomNavigationBar
                .addItem(new BottomNavigationItem(R.mipmap.home_tab_a, "首页")
                        .setActiveColorResource(R.color.loginBottom))
                .addItem(new BottomNavigationItem(R.mipmap.meassge, "消息")
                        .setActiveColorResource(R.color.loginBottom))
                .addItem(new BottomNavigationItem(R.mipmap.credit_tab_b, "信用卡")
                        .setActiveColorResource(R.color.loginBottom))
                .addItem(new BottomNavigationItem(R.mipmap.mine_tab_b, "我的")
                        .setActiveColorResource(R.color.loginBottom))
                .setFirstSelectedPosition(0)
                .initialise();

        // The list must exist before the listener is set, since every callback indexes into it;
        // the default fragment is a separate HomePageFragment instance, not fragments.get(0).
        fragments = getFragments();
        setDefaultFragment();

        //bar切换及fragment切换事件
        bottomNavigationBar.setTabSelectedListener(new BottomNavigationBar.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                // Positions beyond the list are ignored, so a bar item without a matching fragment
                // does nothing.
                if (fragments != null) {
                    if (position < fragments.size()) {
                        // Position 1 is the message tab. A user who is not logged in is sent to
                        // LoginActivity_, which opens a new main screen, and this one is finished:
                        // onTabUnselected already removed the previous fragment.
                        if(position==1){
                            //下部消息tab
                            if(!InitDatas.isLogin){
                                Intent intent=new Intent(AppMainActivity.this,LoginActivity_.class);
                                startActivity(intent);
                                finish();
                            }else{
                                FragmentManager fm = AppMainActivity.this.getSupportFragmentManager();
                                FragmentTransaction ft = fm.beginTransaction();
                                Fragment fragment = fragments.get(position);
                                ft.replace(R.id.layFrame, fragment);
                                ft.commit();
                            }
                        }else{
                            // replace clears whatever is in layFrame before adding the chosen
                            // fragment, so the previous tab's view goes away regardless of what
                            // onTabUnselected removed.
                            FragmentManager fm = AppMainActivity.this.getSupportFragmentManager();
                            FragmentTransaction ft = fm.beginTransaction();
                            Fragment fragment = fragments.get(position);
                            ft.replace(R.id.layFrame, fragment);
                            ft.commit();
                        }
                    }
                }
            }

            @Override
            public void onTabUnselected(int position) {
                // Removes the fragment of the tab being left, looked up by its position in the
                // list.
                if (fragments != null) {
                    if (position < fragments.size()) {
                        FragmentManager fm = AppMainActivity.this.getSupportFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        Fragment fragment = fragments.get(position);
                        ft.remove(fragment);
                        ft.commit();
                    }
                }
            }

            // Tapping the current tab again changes nothing.
            @Override
            public void onTabReselected(int position) {

            }
        });

        //创建悬浮动态
        WallManager.with(AppMainActivity.this,
                findViewById(R.id.wallFloatingButton),
                InitDatas.APP_NAME,
                InitDatas.SUSPENDFLAG)
                .doWall();
    }

    /**
     * The annotation runs this on the main thread, so it may be called from a background callback;
     * the two date labels are looked up on each call and only their text is set.
     */
    @UiThread
    void runinUI(int loanAmount,int repayAm , String dateApplyStart , String dateApplyEnd){

        limitDateEnd=findViewById(R.id.limitDateEnd);
        limitDateStart=findViewById(R.id.limitDateStart);
        limitDateStart.setText(dateApplyStart);
        limitDateEnd.setText(dateApplyEnd);

    }
//设置默认fragment
    private void setDefaultFragment() {
        // Shows a newly created HomePageFragment at start-up; later selections of tab 0 use the
        // instance held in fragments instead.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.layFrame, HomePageFragment.newInstance("首页"));
        transaction.commit();
    }
//获取fragment列表
    private ArrayList<Fragment> getFragments() {
        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(HomePageFragment.newInstance("首页"));
        fragments.add(MeassageFragment.newInstance("消息"));
        fragments.add(new CreditCardFragment());
        fragments.add(MinePageFragment.newInstance("我的"));
        return fragments;
    }

    @Override
    public void onBackPressed() {
        // Example: a press at 10000 ms after one at 9000 ms is 1000 ms apart, so the else branch
        // runs; at 12500 ms the gap would be 3500 ms, so only the toast shows and preTime is
        // reset.
        if (System.currentTimeMillis() - preTime > 2000) {
            Toast.makeText(this, "再按一次退出讯闪贷", Toast.LENGTH_SHORT).show();
            preTime = System.currentTimeMillis();
        } else {

            //提示广告文字页面
            Intent intent = new Intent(AppMainActivity.this, LoanBarStartPageActivity_.class);
            // The start page is launched first, then the task is moved back and the home screen
            // opened, so this activity is sent to the background rather than finished.
            startActivity(intent);
            moveTaskToBack(false);//后台运行，返回设备桌面
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
        }
    }

    /**
     * @Title: autoLogin
     * @Description: 如果未登录状态，定位后执行自动登陆动作
     */
    void autoLogin() {
        // Nothing is sent when the shared flag is already set, so returning here after a
        // successful login makes no second request.
        if (!InitDatas.isLogin) {
            // The callback receives the location result as obj, and the login request is built
            // only there, after locating.
            getCellLac(new IFunction() {
                @Override
                public void doFunction(Object obj) {
                    try {
                        SharedPreferences sp = getSharedPreferences(
                                "security", Context.MODE_PRIVATE);
                        // getString returns null for a key that was never saved, and that null
                        // goes into the request map as is.
                        phoneNum = sp.getString("user", null);
                        String password = sp.getString("pass", null);

                        validateCd = password;
                        //定位结果
                        AMapLocation location = (AMapLocation) obj;
                        //开始登陆
                        Map<String, String> paras = new HashMap<String, String>();
                        paras.put("userName", phoneNum);
                        paras.put("password", password);
                        // applyArea joins province, city and district with slashes, e.g. province
                        // P, city C, district D gives "P/C/D".
                        paras.put("applyArea", location.getProvince() + "/" + location.getCity() + "/" + location.getDistrict());
                        paras.put("channelNo", InitDatas.CURRENT_MARKET);
                        // The activity registers itself as handler on the shared PXHttp instance,
                        // so the reply comes back to onResult with type AUTOLOGIN.
                        PXHttp.getInstance()
                                .setHandleInterface(AppMainActivity.this)
                                .upJson("https://203.0.113.10/common/passwordLogin.json", new JSONObject(paras), AUTOLOGIN, String.class);

                    } catch (Exception e) {
                        // Any exception here, such as a failed cast of obj, is only logged and
                        // leaves InitDatas.isLogin unchanged.
                        e.printStackTrace();
                        Log.e("自动登录出错", e.getMessage());
                    }

                }
            });
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the call in onPause so the analytics agent records when this screen is
        // visible.
        MobclickAgent.onResume(this);
    }

    /**
     * 方法描述：onPause时通知友盟统计
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResult(RequestResult requestResult, String msg, int type) {
        // Only AUTOLOGIN replies are handled; other types fall through the switch.
        switch (type) {
            case AUTOLOGIN:
                if (requestResult.isSuccess()) {
                    SharedPreferences sp = getSharedPreferences("security",
                            Context.MODE_PRIVATE);
                    // On success the credentials are saved again and the shared flag and phone
                    // number are set, which lets the message tab open and stops later autoLogin
                    // calls from sending a request.
                    sp.edit().putString("user", phoneNum)
                            .putString("pass", validateCd).commit();
                    //设置为登陆状态
                    InitDatas.isLogin = true;
                    InitDatas.currentPhoneNum=phoneNum;
                }

                break;
        }
    }

    @Override
    public void onError(int i) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Permission results go to WallManager as well as the superclass.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        WallManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
