/*
 * Once the annotated views are bound, sets the top bar title and shows the app's version name.
 */
package com.ixrorel.daikuanba.activity;

import android.widget.TextView;

import com.pingxundata.pxcore.utils.AppUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 关于我们: the app's name and version.
 */
@EActivity(R.layout.about_us)
public class AboutUsActivity extends CommonActivity {

    @ViewById(R.id.aboutVersion)
    TextView aboutVersion;

    @AfterViews
    void initViews() {
        setTopTitle("关于我们");
        // Underscores in the version name become dots, e.g. 1_2_0 shows as 版本号 1.2.0.
        aboutVersion.setText("版本号 " + AppUtils.getVersionName(this).replaceAll("_", "."));
    }
}
