/*
 * Shows the user's apply records in a pull-to-refresh PxListView. initData fetches the first page
 * while a loading dialog is shown. Pull-down refresh and load-more send the same list request
 * under different request types, and onResult branches on that type. Page counters live in the
 * shared InitDatas.number and totalPages fields, so a refresh resets them and load-more advances
 * them. Refresh and load-more results are buffered in nextPageProduct and applied to the adapter
 * by Runnables posted to the main-thread handler, which also hide the list's header and footer.
 */
package com.ixrorel.daikuanba.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrorel.daikuanba.adapter.ApplyRecordListAdapter;
import com.ixrorel.daikuanba.library.LoadingAlertDialog;
import com.ixrorel.daikuanba.listener.RefreshListener;
import com.ixrorel.daikuanba.staticdatas.InitDatas;
import com.ixrorel.daikuanba.view.PxListView;
import com.pingxundata.pxcore.http.PXHttp;
import com.pingxundata.pxcore.metadata.entity.Product;
import com.pingxundata.pxcore.metadata.entity.RequestResult;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.apply_record_list)
public class ApplyRecordListActivity extends CommonActivity implements RefreshListener, PXHttp.OnResultHandler {

    /**
     * Injected adapter, set on the list in init; it is filled from productList on first load and
     * changed from nextPageProduct after that.
     */
    @Bean
    ApplyRecordListAdapter adapter;
    @ViewById(R.id.listview)
    PxListView listview;
    @ViewById(R.id.topTitle)
    TextView topTitle;
    @ViewById(R.id.step_back)
    ImageView step_back;

    LoadingAlertDialog mDialog;

    /**
     * Records from the first-page request, replaced by the result list on success.
     */
    List<Product> productList=new ArrayList<>();
    /**
     * Holds one refresh or load-more result until a posted Runnable copies it into the adapter and
     * clears it.
     */
    List<Product> nextPageProduct=new ArrayList<>();
    /**
     * Request types passed to PXHttp and switched on in onResult: first load, pull-down refresh,
     * load more.
     */
    static final int APPLYRECORD=0;
    static final int RECORD_REFRESH=1;
    static final int RECORD_MORE=2;
    @ViewById(R.id.nodataBack)
    LinearLayout nodataBack;

    /**
     * Created in init on the main thread, so the Runnables posted to it run there.
     */
    private Handler handler = null;

    @AfterViews
    void init(){
        // The dialog is shown before the first request, and onResult or onError dismisses it.
        mDialog=new LoadingAlertDialog(this);
        handler=new Handler();
        listview.setAdapter(adapter);
        listview.setOnRefreshListener(this);
        //进行提示
        mDialog.show("正在努力加载中");

        //加载初始页面数据
        initData();

        //设置标题
        initTitle();
    }

    @Click(R.id.step_back)
    void setStepBackClick(){
        onBackPressed();
    }

    @UiThread
    void initTitle(){
        topTitle.setText("申请记录");

    }

    /**
     * The first page is requested with appName only and no pageNo.
     */
    void initData(){
        Map<String, String> condition=new HashMap<>();
        condition.put("appName", InitDatas.APP_NAME);
        PXHttp.getInstance().setHandleInterface(this).getJson("https://203.0.113.10/front/product/findApplyList.json",
                condition, APPLYRECORD, Product.class);
    }
    //　处理数据*********************************************************
    /**
     * @Title: nodata
     * @Description: 申请列表的显示状态的控制
     */
    @UiThread
    void nodata(int type) {
        // 0 shows the empty-data view; any other value hides it.
        if (type == 0) {
            nodataBack.setVisibility(View.VISIBLE);
        } else {
            nodataBack.setVisibility(View.GONE);
        }
    }

    /**
     * @Title: updateRecordUi
     * @Description: 用初始加载的数据刷新申请记录列表
     */
    @UiThread
    void updateRecordUi() {
        adapter.update(productList);
    }

    /**
     * Appends the load-more page, then clears the buffer so an empty later result appends nothing.
     */
    Runnable runnableUi = new Runnable() {
        @Override
        public void run() {
            adapter.append(nextPageProduct);
            nextPageProduct.clear();
            listview.hideHeaderView();
            listview.hideFooterView();
        }

    };
    /**
     * Replaces all items with the refresh result; with an empty buffer it leaves the list empty.
     */
    Runnable clearUi = new Runnable() {
        @Override
        public void run() {
            adapter.removeAll();
            adapter.append(nextPageProduct);
            nextPageProduct.clear();
            listview.hideHeaderView();
            listview.hideFooterView();
        }

    };
    @Override
    public void onDownPullRefresh() {
        loadMoreData(0);
    }

    @Override
    public void onLoadingMore() {
        loadMoreData(1);
    }

    /**
     * Type 0 is a pull-down refresh; any other value loads the next page.
     */
    void loadMoreData(int type){
        try {
            if (type == 0) {
                Map<String, String> conditions = new HashMap<String, String>();
                // Shared paging is reset before a refresh, and the refresh request carries no
                // pageNo.
                InitDatas.number = 0;
                InitDatas.totalPages = 0;
                conditions.put("appName",  InitDatas.APP_NAME);
                PXHttp.getInstance().setHandleInterface(this).getJson("https://203.0.113.10/front/product/findApplyList.json",
                        conditions, RECORD_REFRESH, Product.class);

            } else {
                Map<String, String> conditions = new HashMap<String, String>();
                // The shared page number is advanced before sending; after a first load that
                // returned page 0, number is 1, so this request asks for pageNo 2.
                InitDatas.number++;
                conditions.put("appName",  InitDatas.APP_NAME);
                conditions.put("pageNo", "" + InitDatas.number);
                PXHttp.getInstance().setHandleInterface(this).getJson("https://203.0.113.10/front/product/findApplyList.json",
                        conditions, RECORD_MORE, Product.class);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //友盟页面统计
    @Override
    protected void onResume() {
        super.onResume();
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

        switch (type){
            case APPLYRECORD:
                if (requestResult.isSuccess()) {
                    productList = (ArrayList) requestResult.getResultList();
                    // An empty first page shows the empty view and leaves the paging fields
                    // untouched.
                    if (productList.size() == 0) {
                        nodata(0);
                    } else {
                        // number is stored as the returned page plus one, e.g. page 0 is stored as
                        // 1.
                        InitDatas.number = requestResult.getNumber() + 1;
                        InitDatas.totalPages = requestResult
                                .getTotalPages();
                        updateRecordUi();

                    }

                    mDialog.dismiss();
                } else {
                    // finish() keeps this screen off the back stack behind the login screen.
                    mDialog.dismiss();
                        //请求失败时跳转登录页
                        Intent intent=new Intent(ApplyRecordListActivity.this,LoginActivity_.class);
                        startActivity(intent);
                        finish();


                }
                break;

            case RECORD_REFRESH:
                try {
                    // The result list is read only after isSuccess is true, because && stops at
                    // the first false operand.
                    if (requestResult.isSuccess()&&requestResult.getResultList().size() > 0) {

                        nodata(1);
                        InitDatas.number = requestResult
                                .getNumber() + 1;
                        InitDatas.totalPages = requestResult
                                .getTotalPages();
                        nextPageProduct = (List<Product>) requestResult
                                .getResultList();
                    } else {
                        // An empty or failed refresh shows the empty view, and clearUi removes
                        // the old items from the adapter.
                        nodata(0);
                        nextPageProduct.clear();
                    }
                    // clearUi is posted in both branches, so the header and footer are hidden
                    // whether or not data came back.
                    handler.post(clearUi);


                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case RECORD_MORE:
                try {
                    // On failure or an empty page the buffer is cleared, so runnableUi appends
                    // nothing but still hides the header and footer.
                    if (requestResult.isSuccess() &&requestResult.getResultList().size() > 0) {

                        nextPageProduct = (List<Product>) requestResult.getResultList();

                    } else {
                        nextPageProduct.clear();

                    }

                    handler.post(runnableUi);// 在主线程中追加数据到列表
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }

    }

    @Override
    public void onError(int i) {
        // On a request error only the loading dialog is dismissed.
        mDialog.dismiss();
    }
}
