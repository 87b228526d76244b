package com.ixrorel.daikuanba.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * First-run guide. Its button marks the guide as seen, so later starts go straight to the main
 * screen.
 */
public class GuideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide);
        findViewById(R.id.guideStart).setOnClickListener(v -> {
            getSharedPreferences("first_pref", MODE_PRIVATE).edit().putBoolean("isFirstIn", false).commit();
            startActivity(new Intent(this, AppMainActivity_.class));
            finish();
        });
    }
}
