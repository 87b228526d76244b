/*
 * Shows a loan product list that is filtered on the device by drop-down menus and can be refreshed
 * by pulling down or extended page by page. Products come either from a "data" JSON extra on the
 * launching intent or from a product search request, and the filter options come from three option
 * requests. Each request carries an operation code; onResult dispatches on it, fills the shared
 * lists, and hands UI work to updateHandler or to handler through runnableUi and refreshUi. The
 * current page and the page count live in static fields of InitDatas, which the first load and
 * paging both read and write.
 */
package com.ixrorel.daikuanba.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixrorel.daikuanba.PopMenu.DropDownMenu;
import com.ixrorel.daikuanba.adapter.MenuListAdapter;
import com.ixrorel.daikuanba.adapter.ProductListAdapter;
import com.ixrorel.daikuanba.entity.DataBean;
import com.ixrorel.daikuanba.library.LoadingAlertDialog;
import com.ixrorel.daikuanba.listener.RefreshListener;
import com.ixrorel.daikuanba.staticdatas.InitDatas;
import com.ixrorel.daikuanba.view.PxListView;
import com.pingxundata.pxcore.http.PXHttp;
import com.pingxundata.pxcore.metadata.entity.Product;
import com.pingxundata.pxcore.metadata.entity.RequestResult;
import com.pingxundata.pxcore.utils.AppUtils;
import com.pingxundata.pxcore.utils.JsonAnalyzeUtil;
import com.pingxundata.pxcore.utils.JsonToListUtil;
import com.pingxundata.pxcore.utils.ObjectHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * @Description : 产品列表,可搜索,可分页滚动加载
 *
 */
@EActivity(R.layout.product_list)
public class ProductListActivity extends CommonActivity implements PXHttp.OnResultHandler {
    private static final String TAG = "ProductListActivity";

    /**
     * These lists back the three filter menus, and the menu adapters hold these same instances, so
     * onResult refills them in place with clear and addAll instead of replacing them.
     */
    private List<DataBean> loanAmountBeens = new ArrayList<>();
    private List<DataBean> loanPeriodBeans = new ArrayList<>();
    private List<DataBean> loanTypes = new ArrayList<>();
    /**
     * -1 means no choice; getAmountRange and getPeriodRange turn -1 into an unrestricted range.
     */
    private int loanAmountPosition = -1;
    private int loanPeriodPosition = -1;
    private int loanTypePosition = -1;
    private List<View> popViews = new ArrayList<>();
    // 网络多次请求分解
    static final int PRODUCTSEARCH = 0;
    /**
     * These codes are sent with each request and come back as operationType in onResult;
     * PRODUCTSEARCH and SEARCH_REFRESH are also reused as message codes for updateHandler, where
     * SEARCH_REFRESH means the filter options finished loading rather than a pull-down refresh.
     */
    static final int SEARCH_REFRESH = 1;
    static final int SEARCH_MORE = 2;
    static final int SIM_LOANAMOUNT = 3;
    static final int SIM_LOANTYPE = 4;
    static final int SIM_LOANPERIOD = 5;

    @AfterViews
    void init() {
        // 初始化handler
        handler = new Handler();
        // initMenuAdapter has to run first, because it inflates include_pop and assigns listview;
        // setAdapter before it would act on a null listview.
        initMenuAdapter();

        /* 设置列表数据源 */
        listview.setAdapter(adapter);
        listview.setOnRefreshListener(refreshListener);
        // initData uses loadingAlertDialog, which onCreate created before this @AfterViews method
        // runs.
        initData();
    }

    /**
     * @Description : 初始化筛选菜单
     */
    private void initMenuAdapter() {
        ListView lvLoanAmount = new ListView(this);
        ListView lvLoanPeriod = new ListView(this);
        ListView lvLoanType = new ListView(this);
        lvLoanAmount.setDividerHeight(0);
        lvLoanPeriod.setDividerHeight(0);
        lvLoanType.setDividerHeight(0);

        loanAmountAdapter = new MenuListAdapter(getApplicationContext(), loanAmountBeens);
        loanPeriodAdapter = new MenuListAdapter(getApplicationContext(), loanPeriodBeans);
        loanTypeAdapter = new MenuListAdapter(getApplicationContext(), loanTypes);
        // set adapters
        lvLoanAmount.setAdapter(loanAmountAdapter);
        lvLoanPeriod.setAdapter(loanPeriodAdapter);
        lvLoanType.setAdapter(loanTypeAdapter);

        // init popView
        popViews.add(lvLoanAmount);
        popViews.add(lvLoanPeriod);
        popViews.add(lvLoanType);

        // Each menu click stores the position, shows the chosen name on the tab, closes the menu
        // and refilters the current productList.
        lvLoanAmount.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                loanAmountPosition = position;
                DataBean dataBean = loanAmountBeens.get(position);
                dropDownMenu.setTabText(dataBean.getName());
                dropDownMenu.closeMenu();
                refreshProductAdapter();
            }
        });

        lvLoanPeriod.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DataBean dataBean = loanPeriodBeans.get(position);
                loanPeriodPosition = position;
                dropDownMenu.setTabText(dataBean.getName());
                dropDownMenu.closeMenu();
                refreshProductAdapter();
            }
        });

        lvLoanType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DataBean dataBean = loanTypes.get(position);
                loanTypePosition = position;
                dropDownMenu.setTabText(dataBean.getName());
                dropDownMenu.closeMenu();
                refreshProductAdapter();
            }
        });

        // init dropdownview
        View conventView = View.inflate(this, R.layout.include_pop, null);
        // listview lives in the content view handed to dropDownMenu, not in the activity layout,
        // so it is looked up here instead of through @ViewById.
        listview = conventView.findViewById(R.id.listview);

        dropDownMenu.setDropDownMenu(Arrays.asList("贷款金额", "贷款期限", "贷款类型"), popViews, conventView);
    }

    /**
     * @Description :  刷新Adapter
     *根据 筛选条件 - 刷新Adapter
     */

    void refreshProductAdapter() {
        // Filters productList into a new list and hands it to adapter.update. Only the amount and
        // period selections are applied; loanTypePosition is not read. Pages appended by load more
        // are not in productList, so a filter change shows only what productList holds.
        double[] amountRange = getAmountRange(loanAmountPosition, loanAmountBeens);
        Object[] periodRange = getPeriodRange(loanPeriodPosition, loanPeriodBeans);
        ArrayList<Product> products = new ArrayList<>();
        for (Product product : productList) {
            // A product stays when its whole amount and period ranges lie inside the chosen ones.
            boolean amountOutside = !(amountRange[0] <= product.getStartAmount().doubleValue() &&
                    amountRange[1] >= product.getEndAmount().doubleValue())
                    && (amountRange[0] != -1 || amountRange[1] != -1);
            // With no period chosen, range[2] is "" and the check stops there, so the Integer -1
            // placeholders are never cast; otherwise the product's period type must equal the
            // chosen one-character type and its start and end periods must lie within the chosen
            // start and end.
            boolean periodOutside = !"".equals(periodRange[2]) && !(periodRange[2].equals(product.getPeriodType())
                    && ((Number) periodRange[0]).doubleValue() <= product.getStartPeriod()
                    && ((Number) periodRange[1]).doubleValue() >= product.getEndPeriod());
            // Example: amount range 1000 to 5000 keeps a product of 2000 to 4000 and drops one of
            // 500 to 3000, since 500 is below 1000; with no amount chosen the range is -1, -1 and
            // amountOutside is false.
            if (amountOutside || periodOutside) {
                products.remove(product);
                Log.e(TAG, "refreshProductAdapter: amount n");
            } else {
                products.add(product);
                Log.e(TAG, "refreshProductAdapter: amount y");
            }
        }
        adapter.update(products);
    }

    /**
     * 金额范围
     *
     * @param param 选中位置,-1 表示未选择
     *              return - [0]--开始, [1]--结束, 未选择时均为 -1
     */
    private double[] getAmountRange(int param, List<DataBean> dataBeen) {
        // -1 is the no-choice marker that refreshProductAdapter tests for.
        double start = -1.0;
        double end = -1.0;
        if (param != -1) {
            DataBean bean = dataBeen.get(param);
            start = bean.getStartValue();
            end = bean.getEndValue();
        }
        return new double[]{start, end};
    }

    /**
     * 期限范围
     *
     * @param param 选中位置,-1 表示未选择
     *              return - [0]--开始, [1]--结束,
     *              [2]--期限类型(名称的最后一个字)
     */
    private Object[] getPeriodRange(int param, List<DataBean> dataBeen) {
        Object[] range;
        if (param == -1) {
            // 此时为重置,无时间限制
            range = new Object[]{-1, -1, ""};
        } else {
            DataBean bean = dataBeen.get(param);
            double start = bean.getStartValue();
            double end = bean.getEndValue();

            String name = bean.getName();
            // The type is the last character of the menu name and is compared with
            // Product.getPeriodType; an empty name would make substring throw.
            String type = name.substring(name.length() - 1);
            range = new Object[]{start, end, type};
        }
        return range;
    }


    /**
     * productList holds the unfiltered set from the intent extra or a PRODUCTSEARCH result;
     * nextPageProduct holds a page from a refresh or load-more result until runnableUi or
     * refreshUi appends it and clears it.
     */
    List<Product> productList = new ArrayList<>();
    List<Product> nextPageProduct = new ArrayList<>();

    /**
     * Assigned in init; loadMoreData and onResult post to it, so they rely on init having run.
     */
    private Handler handler = null;

    /**
     * Pull-down calls loadMoreData(0) and reaching the list end calls loadMoreData(1).
     */
    RefreshListener refreshListener = new RefreshListener() {
        @Override
        public void onDownPullRefresh() {
            loadMoreData(0);
        }

        @Override
        public void onLoadingMore() {
            loadMoreData(1);
        }
    };
    /**
     * Built with the no-argument Handler constructor while the activity is constructed, so it uses
     * the main looper and its messages run on the UI thread.
     */
    Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PRODUCTSEARCH: //进入页面,首次加载数据,根据搜索筛选条件
                    // First load: filter and show the products, then fetch the filter options off
                    // the UI thread; the loading dialog stays until SEARCH_REFRESH arrives here.
                    refreshProductAdapter();
                    loadSearchTypeNet();
                    break;

                case SEARCH_REFRESH:    // 搜索条件加载完毕
                    loanPeriodAdapter.notifyDataSetChanged();
                    loanAmountAdapter.notifyDataSetChanged();
                    loanTypeAdapter.notifyDataSetChanged();
                    loadingAlertDialog.dismiss();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTopTitle("产品超市");
        loadingAlertDialog = new LoadingAlertDialog(this);
    }

    /**
     * @Description : 从intent中获取数据
     * 没有传入数据时联网加载产品列表
     */

    private void initData() {
        Bundle bundle = this.getIntent().getExtras();
        // The "data" extra is a page object with content, number and totalPages; number is stored
        // plus one as on the network path. A parse error is only printed, leaving productList as
        // it was, and the list is still shown.
        if (ObjectHelper.isNotEmpty(bundle) && ObjectHelper.isNotEmpty(bundle.getString("data"))) {
            String str = bundle.getString("data");
            JSONObject object = JsonAnalyzeUtil.toJSONObject(str);
            JSONArray objects = object.getJSONArray("content");
            try {
                InitDatas.number = object.getInteger("number") + 1;
                InitDatas.totalPages = object.getInteger("totalPages");
                productList = JsonToListUtil.parseJsonToBeanList(objects.toString(), Product.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            refreshProductAdapter();
            // Filter options are loaded on a worker thread and the menus notified on the UI
            // thread; this path shows no loading dialog.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    loadSearchType();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loanPeriodAdapter.notifyDataSetChanged();
                            loanAmountAdapter.notifyDataSetChanged();
                            loanTypeAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }).start();
        } else {
            // The dialog is dismissed when SEARCH_REFRESH reaches updateHandler or in onError.
            loadingAlertDialog.show("努力加载中...");
            getPeoductListData();
        }
    }

    /**
     * @Description : 获得产品列表数据
     */

    void getPeoductListData() {
        // This request has no pageNo; its result returns to onResult as PRODUCTSEARCH. versionNo
        // is the app name joined with the version code.
        Map<String, String> conditions = new HashMap<>();
        conditions.put("period", "");
        conditions.put("dateCycle", "");
        conditions.put("amount", "");
        conditions.put("appName", InitDatas.APP_NAME);
        conditions.put("channelNo", InitDatas.CURRENT_MARKET);
        conditions.put("versionNo", InitDatas.APP_NAME + AppUtils.getVersionCode(this));
        PXHttp.getInstance().setHandleInterface(this).upJson("https://203.0.113.10/front/product/findByCondition.json",
                new org.json.JSONObject(conditions), PRODUCTSEARCH, Product.class);

    }

    /**
     * @Description : 返回主界面
     */
    @Override
    @Click(R.id.step_back)
    void setStep_back() {
        // Same as onBackPressed: opens the main screen and finishes this one.
        Intent intent = new Intent(this, AppMainActivity_.class);
        startActivity(intent);
        finish();
    }

    /**
     * @Description : 在子线程中, 刷新筛选条件
     */
    void loadSearchTypeNet() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // loadSearchType issues the three option requests whose results fill the menu
                // lists in onResult.
                loadSearchType();
                //调用updateUI
                Message msg = new Message();
                // updateHandler treats SEARCH_REFRESH as the filter lists being loaded: it
                // notifies the three menu adapters and dismisses the loading dialog.
                msg.what = SEARCH_REFRESH;
                updateHandler.sendMessage(msg);
            }
        }).start();
    }


    /**
     * @Description : 获得筛选参数  type =loanAmount amount参数表名
     */
    void loadSearchType() {
        /*加载搜索条件*/
        HashMap<String, String> map = new HashMap<>();

        // All three requests use one endpoint and are told apart by the type parameter and the
        // operation code; the single map is cleared and refilled between calls.
        map.put("type", "loanAmount");
        PXHttp.getInstance().setHandleInterface(this).getJson("https://203.0.113.10/common/findByType.json"
                , map, SIM_LOANAMOUNT, DataBean.class);
        /*获取loan type  和  period*/
        map.clear();
        map.put("type", "loanPeriod");

        PXHttp.getInstance().setHandleInterface(this).getJson("https://203.0.113.10/common/findByType.json", map, SIM_LOANPERIOD, DataBean.class);

        map.clear();
        map.put("type", "loanType");
        PXHttp.getInstance().setHandleInterface(this).getJson("https://203.0.113.10/common/findByType.json", map, SIM_LOANTYPE, DataBean.class);
    }

    /**
     * 下拉刷新(0)或加载更多
     */
    @Background
    void loadMoreData(int type) {
        // Runs off the UI thread through @Background. type 0 means pull-down refresh, anything else
        // means load the next page.
        try {
            //下拉刷新,从第一页重新加载
            if (type == 0) {
                Map<String, String> condit = new HashMap<>();
                InitDatas.number = 1;
                // A refresh restarts at page 1, and its result, as SEARCH_REFRESH, replaces the
                // rows through refreshUi.
                condit.put("pageNo", "" + InitDatas.number);
                condit.put("appName", InitDatas.APP_NAME);
                condit.put("channelNo", InitDatas.CURRENT_MARKET);
                condit.put("versionNo", InitDatas.APP_NAME + AppUtils.getVersionCode(this));
                PXHttp.getInstance().setHandleInterface(this).upJson("https://203.0.113.10/front/product/findByCondition.json",
                        new org.json.JSONObject(condit), SEARCH_REFRESH, Product.class);
            } else {
                // Example: number 2 and totalPages 3 requests page 3; at number 3 nothing is
                // requested.
                if (InitDatas.number < InitDatas.totalPages) {
                    InitDatas.number++;
                    Map<String, String> condit = new HashMap<>();
                    condit.put("pageNo", "" + InitDatas.number);
                    condit.put("appName", InitDatas.APP_NAME);
                    condit.put("channelNo", InitDatas.CURRENT_MARKET);
                    condit.put("versionNo", InitDatas.APP_NAME + AppUtils.getVersionCode(this));
                    PXHttp.getInstance().setHandleInterface(this).upJson("https://203.0.113.10/front/product/findByCondition.json",
                            new org.json.JSONObject(condit), SEARCH_MORE, Product.class);
                }
                // Posted right after the request call whether or not a page was requested, so the
                // footer is hidden on the last page too; it appends whatever nextPageProduct holds
                // at that moment.
                handler.post(runnableUi);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //加载更多后追加数据
    Runnable runnableUi = new Runnable() {
        @Override
        public void run() {
            // Clearing after the append leaves nextPageProduct empty, so a later post appends
            // nothing until a new page arrives.
            adapter.append(nextPageProduct);
            nextPageProduct.clear();
            listview.hideHeaderView();
            listview.hideFooterView();
        }
    };
    //下拉刷新后替换数据
    Runnable refreshUi = new Runnable() {
        @Override
        public void run() {
            // Replaces the rows with the refreshed page; productList is unchanged, so a later
            // filter change goes back to the first loaded set.
            adapter.removeAll();
            adapter.append(nextPageProduct);
            nextPageProduct.clear();
            listview.hideHeaderView();
            listview.hideFooterView();
        }
    };

    @Override
    void setTopTitle(String title) {
        super.setTopTitle(title);
    }


    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, AppMainActivity_.class));
        finish();
    }

    /**
     * 联网结果回调
     * 1. 加载产品列表
     * 2. 下拉刷新 / 加载更多
     * 3. 加载筛选条件
     */
    @Override
public void onResult(RequestResult result, String json, int operationType) {
    switch (operationType) {
        case PRODUCTSEARCH:
            if (ObjectHelper.isNotEmpty(result) &&
                    result.isSuccess()) {
                // number is stored as the result's page number plus one; loadMoreData compares it
                // with totalPages to decide whether more pages remain.
                InitDatas.number = result.getNumber() + 1;
                InitDatas.totalPages = result.getTotalPages();
                // On an empty or failed result no message is sent, so the list and the loading
                // dialog stay as they are.
                productList = (ArrayList<Product>) result.getResultList();
                Message message = new Message();
                message.what = PRODUCTSEARCH;
                updateHandler.sendMessage(message);
            }
            break;
        case SEARCH_REFRESH:// 下拉刷新
            if (result.isSuccess()) {
                InitDatas.number = result.getNumber() + 1;
                InitDatas.totalPages = result.getTotalPages();
                nextPageProduct = (ArrayList<Product>) result.getResultList();
            }
            // Posted on failure too, so the pull-down header is always hidden. A failure keeps
            // the list as it was.
            handler.post(result.isSuccess() ? refreshUi : runnableUi);
            break;
        case SEARCH_MORE:   // 加载更多
            if (result.isSuccess()) {
                // Unlike SEARCH_REFRESH, number and totalPages are not updated here; loadMoreData
                // already advanced number.
                nextPageProduct = (ArrayList<Product>) result.getResultList();
                handler.post(runnableUi);
            }
            break;
        case SIM_LOANAMOUNT:    //加载贷款金额信息
            if (result.isSuccess()) {
                // The list is refilled in place; the menu redraws only when a later
                // notifyDataSetChanged runs.
                loanAmountBeens.clear();
                loanAmountBeens.addAll((Collection<? extends DataBean>) result.getResultList());
            }
            break;
        case SIM_LOANPERIOD:    //加载贷款周期信息
            if (result.isSuccess()) {
                loanPeriodBeans.clear();
                loanPeriodBeans.addAll((Collection<? extends DataBean>) result.getResultList());
            }
            break;
        case SIM_LOANTYPE:  //加载贷款类型信息
            if (result.isSuccess()) {
                loanTypes.clear();
                loanTypes.addAll((Collection<? extends DataBean>) result.getResultList());
            }
            break;
    }
}

    @Override
    public void onError(int msgInt){
        // Closes the loading dialog on any request error; lists and rows stay unchanged.
        loadingAlertDialog.dismiss();
    }

    /*产品列表适配器*/
    @Bean
    ProductListAdapter adapter;

    @ViewById(R.id.plist_ddmenu)
    DropDownMenu dropDownMenu;

    /*产品列表*/
    PxListView listview;

    private MenuListAdapter loanAmountAdapter, loanPeriodAdapter, loanTypeAdapter;

    /*加载进度框*/
    LoadingAlertDialog loadingAlertDialog;
}
