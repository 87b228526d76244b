/*
 * Web page screen on top of PXWebViewActivity that adds a back button and shows the "productName"
 * intent extra as its title. A worker thread sends a message to handler, so the title is set on
 * the UI thread.
 */
package com.ixrorel.daikuanba.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrorel.daikuanba.library.LoadingAlertDialog;
import com.pingxundata.pxcore.absactivitys.PXWebViewActivity;

public class WebViewActivity extends PXWebViewActivity {

    private LoadingAlertDialog loadingAlertDialog;
    private String  productName;
    private TextView topTitle;
    private ImageView step_back;
    protected RelativeLayout include_top_container;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.init must load the web_view layout before initDatas looks up its views.
        super.init(R.layout.web_view);
        initDatas();
    }

    void initDatas() {
        include_top_container = findViewById(R.id.include_top_container);
        step_back = findViewById(R.id.step_back);
        step_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        topTitle = findViewById(R.id.topTitle);
        loadingAlertDialog = new LoadingAlertDialog(this);
        Bundle b =getIntent().getExtras();
        // The launching intent must carry extras, or getString is called on null.
        productName=b.getString("productName");
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                //调用updateUI
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        });
        thread.start();
    }
    /**
     * Created during construction with the no-argument constructor, so it runs on the main looper;
     * message 1 sets the title.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what) {
                case 1:
                    topTitle.setText(productName);
                    break;
            }
        }
    };

}
