// Stand-in for the pxcore library's product detail base (not served by any registry): records the application, opens the product page.
package com.pingxundata.pxcore.absactivitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.pingxundata.pxcore.http.PXHttp;
import com.pingxundata.pxcore.metadata.entity.RequestResult;
import com.pingxundata.pxcore.metadata.enums.ENUM_REQUEST_URL;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseProductDetailActivity extends AppCompatActivity {

    private static final PXHttp.OnResultHandler IGNORE = new PXHttp.OnResultHandler() {
        @Override
        public void onResult(RequestResult result, String rawBody, int what) {
        }

        @Override
        public void onError(int what) {
        }
    };

    protected String productName;
    protected String productId;
    protected String appName;
    protected String channelNo;
    protected String applyArea;

    /** Posts the application of productId, then opens PXSimpleWebViewActivity with params and the bar look. */
    protected void startWebForRecommend(int recommendFlag, Bundle params, int backImg, int titleColor, int topBack) {
        Map<String, String> body = new HashMap<>();
        body.put("productId", productId);
        body.put("appName", appName);
        body.put("channelNo", channelNo);
        body.put("applyArea", applyArea);
        PXHttp.getInstance().setHandleInterface(IGNORE)
                .upJson(ENUM_REQUEST_URL.DOMAIN + "/front/product/applyProduct.json", new JSONObject(body), 0, String.class);
        Intent intent = new Intent(this, PXSimpleWebViewActivity.class);
        if (params != null) {
            intent.putExtras(params);
        }
        intent.putExtra("backImg", backImg)
                .putExtra("titleColor", titleColor)
                .putExtra("topBack", topBack);
        startActivity(intent);
    }
}
