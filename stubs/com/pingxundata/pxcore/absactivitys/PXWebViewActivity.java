// Stand-in for the pxcore library's web screen base (not served by any registry): the subclass's top bar above a WebView loading extra "url".
package com.pingxundata.pxcore.absactivitys;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

public abstract class PXWebViewActivity extends AppCompatActivity {

    protected WebView webView;

    /** Sets the content: the inflated layout (the top bar), then the web view below it. */
    protected void init(int layoutResId) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        View top = getLayoutInflater().inflate(layoutResId, root, false);
        root.addView(top);
        webView = newWebView(this, getIntent().getStringExtra("url"));
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
    }

    /** A web view with JavaScript on that keeps followed links inside itself, loading url if given. */
    static WebView newWebView(Activity activity, String url) {
        WebView view = new WebView(activity);
        WebSettings settings = view.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        view.setWebViewClient(new WebViewClient());
        if (url != null && !url.isEmpty()) {
            view.loadUrl(url);
        }
        return view;
    }
}
