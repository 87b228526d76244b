package com.ixrorel.daikuanba.activity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

/**
 * 注册协议: the registration agreement as text under the top bar.
 */
@EActivity(R.layout.register_pro)
public class RegisterProActivity extends CommonActivity {

    @AfterViews
    void initTitle() {
        setTopTitle("注册协议");
    }
}
