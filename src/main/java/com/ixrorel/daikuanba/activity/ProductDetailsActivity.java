/*
 * Shows the details of one loan product and hands the user off to its web page. After views are
 * bound, the "productId" extra is used to request the product. onResult keeps the raw reply in
 * sourceData, closes the loading dialog and passes the reply to a serial background queue. That
 * queue parses the reply and either fills the views on the UI thread or, when the success field is
 * not "true", opens the login screen. The jump button parses sourceData again to pass the url, id,
 * name and the static app, channel and area values to startWebForRecommend.
 */
package com.ixrorel.daikuanba.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixrorel.daikuanba.library.LoadingAlertDialog;
import com.ixrorel.daikuanba.staticdatas.InitDatas;
import com.pingxundata.pxcore.absactivitys.BaseProductDetailActivity;
import com.pingxundata.pxcore.http.PXHttp;
import com.pingxundata.pxcore.metadata.entity.Product;
import com.pingxundata.pxcore.metadata.entity.RequestResult;
import com.pingxundata.pxcore.utils.JsonAnalyzeUtil;
import com.pingxundata.pxcore.utils.ObjectHelper;
import com.pingxundata.pxcore.utils.ToastUtils;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@SuppressLint("Registered")
@EActivity(R.layout.product_details)
public class ProductDetailsActivity extends BaseProductDetailActivity implements PXHttp.OnResultHandler {

    @ViewById(R.id.productBigIco)
    protected ImageView productBigIco;//大图
    @ViewById(R.id.productTitle)
    protected TextView productTitle;//产品名称
    @ViewById(R.id.amountSize)
    protected TextView amountSize;//额度范围
    @ViewById(R.id.loanPeriod)
    protected TextView loanPeriod;//贷款期限
    @ViewById(R.id.rateInstruction)
    protected TextView rateInstruction;//费率说明
    @ViewById(R.id.applyCondition)
    protected TextView applyCondition;//申请条件
    @ViewById(R.id.applyStuff)
    protected TextView applyStuff;//申请材料
    @ViewById(R.id.topTitle)
    protected TextView topTitle;//顶部标题
    @ViewById(R.id.step_back)
    protected ImageView step_back;//返回

    /**
     * Raw JSON of the last detail reply; while it is still null the jump button only opens and
     * closes the dialog.
     */
    private String sourceData;
    private LoadingAlertDialog loadingAlertDialog;
    /**
     * Tag echoed back as the flag argument of onResult.
     */
    static final int GETDETAIL = 40001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must be called before the window content is set, which is why this runs
        // in onCreate rather than after views are bound.
        setFullTransparency();
        loadingAlertDialog = new LoadingAlertDialog(this);
    }

    @AfterViews
    void initData() {
        Bundle bundle = getIntent().getExtras();
        String currentProductId = bundle.getString("productId");
        topTitle.setText("产品详情");
        getProductDetail(currentProductId);
    }

    void getProductDetail(String currentProductId) {
        loadingAlertDialog.show("正在加载中");
        String url = "https://203.0.113.10/front/product/findById.json";
        Map<String, String> parameters = new HashMap<>();
        parameters.put("id", currentProductId);
        PXHttp.getInstance().setHandleInterface(this).getJson(url, parameters, GETDETAIL, Product.class);
    }

    @Click(R.id.step_back)
    void pressBack() {
        finish();
    }

    @Click(R.id.jump)
    void jumpToBusiness() {
        loadingAlertDialog.show("加载中");
        // If there is no reply yet, or its data object has no url, the dialog opens and closes
        // without navigating.
        if (ObjectHelper.isNotEmpty(sourceData)) {
            JSONObject result = JsonAnalyzeUtil.toJSONObject(sourceData);
            JSONObject jsonObject = result.getJSONObject("data");
            // Defaults to 1 when the reply carries no recommendFlag.
            int recommendFlag = 1;
            String url = "";
            if (ObjectHelper.isNotEmpty(jsonObject) && ObjectHelper.isNotEmpty(jsonObject.getString("url"))) {
                url = jsonObject.getString("url");
                if (ObjectHelper.isNotEmpty(jsonObject.getInteger("recommendFlag"))) {
                    recommendFlag = jsonObject.getInteger("recommendFlag");
                }
                // productName, productId, appName, channelNo and applyArea are inherited fields,
                // set here before being copied into the bundle. applyArea comes from
                // InitDatas.APPLY_AREA, which the login screen fills from the device location.
                productName = jsonObject.getString("name");
                productId = jsonObject.getString("id");
                appName = InitDatas.APP_NAME;
                channelNo = InitDatas.CURRENT_MARKET;
                applyArea = InitDatas.APPLY_AREA;
                Bundle jumpParameters = new Bundle();
                jumpParameters.putString("url", url);
                jumpParameters.putString("productId", productId);
                jumpParameters.putString("productName", productName);
                jumpParameters.putString("appName", appName);
                jumpParameters.putString("channelNo", channelNo);
                jumpParameters.putString("applyArea", applyArea);
                startWebForRecommend(ObjectHelper.isNotEmpty(recommendFlag) ? recommendFlag : 1, jumpParameters, R.mipmap.icon_back_white, -1, R.color.loginBottom);
            }
        }
        loadingAlertDialog.dismiss();
    }

    /**
     * Runs on the "productDetail" serial background queue, so replies are handled one at a time in
     * arrival order. Empty data is ignored, and any exception thrown by the call is logged.
     */
    @Background( serial = "productDetail")
    void getProductDrtail(String data) {
        if (ObjectHelper.isNotEmpty(data)) {
            try {
                updateInfo(data);
            } catch (Exception e) {
                Log.v("ERROR", "获得产品详细信息出错", e.fillInStackTrace());
            }
        }
    }

    @Background( serial = "productDetail")
    void updateInfo(String data) {
        JSONObject resultJson;
        if (ObjectHelper.isNotEmpty(data)) {
            resultJson = JsonAnalyzeUtil.toJSONObject(data);
            // The success field is compared as text, so a boolean true and the string "true" both
            // pass. Any other value, such as "false", opens the login screen instead of filling
            // the views.
            if (resultJson.getString("success").equalsIgnoreCase("true")) {
                updateView(resultJson.getJSONObject("data"));
            } else {
                Intent intent = new Intent(this, LoginActivity_.class);
                startActivity(intent);
            }
        }
    }

    @UiThread
    void updateView(JSONObject jsonObject) {
        if (ObjectHelper.isNotEmpty(jsonObject.getString("name"))) {
            productTitle.setText(jsonObject.getString("name"));
        }
        if (ObjectHelper.isNotEmpty(jsonObject.get("startAmount")) && ObjectHelper.isNotEmpty(jsonObject.get("endAmount"))) {
            // Amounts are parsed from their string form and truncated to int, so 5000.00 and
            // 20000.5 give "5000-20000 元". Each block runs only when its values are non-empty, so
            // missing fields keep the layout's default text.
            amountSize.setText("额度范围 " + "  " + new BigDecimal(jsonObject.get("startAmount") + "").intValue() + "-" + new BigDecimal(jsonObject.get("endAmount") + "").intValue() + " 元");
        }
        if (ObjectHelper.isNotEmpty(jsonObject.get("startPeriod")) && ObjectHelper.isNotEmpty(jsonObject.get("endPeriod"))) {
            // The term uses the same truncation, so 3.0 and 12.0 give 3-12, followed by the
            // periodTypeStr text as the unit.
            loanPeriod.setText("期限范围 " + "  " + new BigDecimal(jsonObject.get("startPeriod") + "").intValue() + "-" + new BigDecimal(jsonObject.get("endPeriod") + "").intValue() + " " + jsonObject.get("periodTypeStr"));
        }
        if (ObjectHelper.isNotEmpty(jsonObject.get("rateMemo"))) {
            rateInstruction.setText(jsonObject.get("rateMemo").toString());
        }
        if (ObjectHelper.isNotEmpty(jsonObject.get("applyCondition"))) {
            applyCondition.setText(jsonObject.get("applyCondition").toString());
        }
        if (ObjectHelper.isNotEmpty(jsonObject.get("applyMaterial"))) {
            applyStuff.setText(jsonObject.get("applyMaterial").toString());
        }
        if (ObjectHelper.isNotEmpty(jsonObject.get("detailImg"))) {
            // Picasso loads the detailImg URL asynchronously into the large header image.
            Picasso.with(this).load(jsonObject.get("detailImg").toString()).into(productBigIco);
        }


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event finishes the screen; key repeats and all other keys fall
        // through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResult(RequestResult requestResult, String data, int flag) {
        switch (flag) {
            case GETDETAIL:
                // Kept for the jump button, which reads the url and ids from it later.
                sourceData = data;
                loadingAlertDialog.dismiss();
                getProductDrtail(data);
                break;

        }
    }

    @Override
    public void onError(int flag) {
        loadingAlertDialog.dismiss();
        ToastUtils.showToast(this, "网络连接异常!");
    }

    private void setFullTransparency() {

        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // The layout is drawn behind the status bar, and the bar is painted transparent. Below
            // Lollipop only the title bar is removed.
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            );

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(Color.TRANSPARENT);

        }
    }
}
