/*
 * Shows a credit card screen with a banner carousel, up to four recommended card images and a
 * paged card list that pulls more rows as the user scrolls. A pull-to-refresh, started once the
 * view is built, fires the banner, recommendation and first-page list requests together through
 * the shared PXHttp instance. Each request registers this fragment as its handler and carries an
 * int tag, so onResult switches on the tag and results may arrive in any order. Tapping a banner,
 * recommendation or list row opens a web view for it, going through the login screen when the user
 * is not logged in.
 */
package com.ixrorel.daikuanba.creditcard.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.ixrorel.daikuanba.activity.LoginActivity_;
import com.ixrorel.daikuanba.activity.R;
import com.ixrorel.daikuanba.creditcard.adapter.CreditProductListAdapter;
import com.ixrorel.daikuanba.creditcard.entity.CreditProduct;
import com.ixrorel.daikuanba.creditcard.loader.GlideImageLoader;
import com.ixrorel.daikuanba.entity.BannerImgs;
import com.ixrorel.daikuanba.library.LoadingAlertDialog;
import com.ixrorel.daikuanba.staticdatas.InitDatas;
import com.pingxundata.pxcore.absactivitys.PXSimpleWebViewActivity;
import com.pingxundata.pxcore.http.PXHttp;
import com.pingxundata.pxcore.metadata.entity.RequestResult;
import com.pingxundata.pxcore.metadata.enums.ENUM_REQUEST_URL;
import com.pingxundata.pxcore.utils.ActivityUtil;
import com.pingxundata.pxcore.utils.NetUtil;
import com.pingxundata.pxcore.utils.ObjectHelper;
import com.pingxundata.pxcore.utils.ToastUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CreditCardFragment extends Fragment implements PXHttp.OnResultHandler,
        BaseQuickAdapter.RequestLoadMoreListener, OnRefreshListener {
    private Banner banner;
    private ImageView album1;
    private ImageView album2;
    private ImageView album3;
    private ImageView album4;
    protected SmartRefreshLayout creditRefresher;
    protected RecyclerView credit_product_list;
    View view;

    private CreditProductListAdapter creditProductListAdapter;
    private Context mContext;
    private List<CreditProduct> creditProductList;

    /**
     * One-based page number sent as pageNo; refresh resets it to 1 and each load-more step raises
     * it by one.
     */
    protected int currentPage = 1;
    /**
     * Total item count reported by the server for the first page, used to decide when load-more
     * has reached the end.
     */
    protected int TOTAL_COUNTER = 0;
    /**
     * Number of rows the adapter holds after the latest first-page or load-more result.
     */
    protected int mCurrentCounter = 0;

    /**
     * Tags that onResult switches on to tell the five request kinds apart; they only need to be
     * distinct.
     */
    static final int GETCREDITLIST = 8000301;
    static final int GETCREDITLISTMORE = 8000302;
    static final int CREDIT_INS = 8000303;
    static final int CREDITCARD_APPLY = 8000304;
    static final int GETBANNER = 8000305;


    List<BannerImgs> bannerImgs;
    private LoadingAlertDialog loadingAlertDialog;

    private List<CreditProduct> creditIntroduce;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingAlertDialog = new LoadingAlertDialog(getActivity());
        mContext = getContext();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Every view lookup below must finish before initAdapter and initRefresher, which use the
        // list and refresher fields.
        view = inflater.inflate(R.layout.creditcart_main, container, false);
        banner = view.findViewById(R.id.banner);
        album1 = view.findViewById(R.id.album1);
        album2 = view.findViewById(R.id.album2);
        album3 = view.findViewById(R.id.album3);
        album4 = view.findViewById(R.id.album4);
        creditRefresher = view.findViewById(R.id.creditRefresher);
        credit_product_list= view.findViewById(R.id.credit_product_list);
        // The refresh listener must be set before autoRefresh, because autoRefresh triggers
        // onRefresh, which issues the first requests.
        initAdapter();
        initRefresher();
        creditRefresher.autoRefresh();

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    private void initAdapter() {
        credit_product_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        // creditProductList is still null here, so the adapter starts empty until the first
        // GETCREDITLIST result calls setNewData.
        creditProductListAdapter = new CreditProductListAdapter(R.layout.creditproduct_list_item, creditProductList);
        creditProductListAdapter.setOnLoadMoreListener(this, credit_product_list);
        creditProductListAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        credit_product_list.setAdapter(creditProductListAdapter);
        credit_product_list.setHasFixedSize(true);
        credit_product_list.addOnItemTouchListener(new OnItemClickListener() {
            @Override public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The row is looked up in creditProductList by its adapter position, then passed
                // to apply.
                apply(creditProductList.get(position));
            }
        });
    }


    private void initRefresher() {
        creditRefresher.setRefreshHeader(new ClassicsHeader(getActivity()).setTextSizeTime(10).setTextSizeTitle(12));
        creditRefresher.setOnRefreshListener(this);
    }

    //拉取banner
    void getBannerFromNet(){
        Map<String, String> conditions = new HashMap<>();
        // Unlike the other requests, this one goes through getJson with the plain map rather than
        // a JSONObject body through upJson.
        conditions.put("position", "top");

        PXHttp.getInstance().setHandleInterface(this).getJson(ENUM_REQUEST_URL.DOMAIN +
                "/common/findBanner" +
                ".json", conditions, GETBANNER, BannerImgs.class);

    }

    void creditApplyPostPoint(CreditProduct creditProduct){
        Map<String, String> conditions = new HashMap<>();
        // The numeric id becomes a string through concatenation with the empty string.
        conditions.put("productId", "" + creditProduct.getId());
        conditions.put("channelNo", InitDatas.CURRENT_MARKET);
        conditions.put("appName", InitDatas.APP_NAME);
        conditions.put("applyArea", "");
        // The reply comes back tagged CREDITCARD_APPLY, which onResult ignores.
        PXHttp.getInstance().setHandleInterface(this).upJson(
                ENUM_REQUEST_URL.DOMAIN + "/front/creditCard/applyCreditCard.json",
                new JSONObject(conditions), CREDITCARD_APPLY, CreditProduct.class);

    }

    /**
     * Requests the recommended cards that fill the four album images, tagged CREDIT_INS.
     */
    void getCreditIntro(){
        Map<String, String> conditions = new HashMap<>();
        conditions.put("position", "top");

        PXHttp.getInstance().setHandleInterface(this).upJson( ENUM_REQUEST_URL.DOMAIN+
        "/front/creditCard/findRecommend.json",new JSONObject(conditions),CREDIT_INS,CreditProduct.class);


    }

    /**
     * Builds the carousel from bannerImgs; a carousel position equals the index of the same entry
     * in bannerImgs, so the click handler can read its id, url and name.
     */
    void scroolImgInit() {
        List<String> imgurl = new ArrayList<>();
        for (BannerImgs temp : bannerImgs) {
            imgurl.add(temp.getBannerImg());
        }
        banner.setImages(imgurl).setOnBannerListener(position -> {
            // A tap on a banner with an empty jump url does nothing, whether or not the user is
            // logged in; otherwise the url is trimmed and tagged BANNER_LINK.
            if (InitDatas.isLogin) {
                if (ObjectHelper.isNotEmpty(bannerImgs.get(position).getJumpUrl()))
                    nextWeb(bannerImgs.get(position).getId(), bannerImgs.get(position).getJumpUrl().trim(), bannerImgs.get(position).getName(), "BANNER_LINK");
            } else if (ObjectHelper.isNotEmpty(bannerImgs.get(position).getJumpUrl())) {
                ActivityUtil.recallGoForward(getActivity(), LoginActivity_.class, PXSimpleWebViewActivity.class,
                        getWebViewBundle(bannerImgs.get(position).getId(), bannerImgs.get(position).getJumpUrl().trim(), bannerImgs.get(position).getName(), "BANNER_LINK")
                        , false);
            }
        }).setImageLoader(new GlideImageLoader()).start();

    }

    /**
     * Reports the application first, whatever the login state, then opens the card's url titled
     * with its bank name and an empty deviceNumber.
     */
    void apply(CreditProduct creditProduct){
        creditApplyPostPoint(creditProduct);
        if (InitDatas.isLogin) {
            nextWeb("" + creditProduct.getId(), creditProduct.getUrl(), creditProduct.getBankName(), "");
        } else {
            // When not logged in, LoginActivity_ is handed to recallGoForward together with the
            // web view class and the bundle the logged-in path would use.
            ActivityUtil.recallGoForward(getActivity(), LoginActivity_.class, PXSimpleWebViewActivity.class,
                    getWebViewBundle("" + creditProduct.getId(), creditProduct.getUrl(), creditProduct.getBankName(), "")
                    , false);
        }
    }
    //拉取页面信用卡
    private void loadCreditFromNet(int tag) {
        Map<String, String> conditions = new HashMap<>();
        conditions.put("pageNo", "" + currentPage);
        PXHttp.getInstance().setHandleInterface(this).upJson(
                ENUM_REQUEST_URL.DOMAIN + "/front/creditCard/findByCondition.json",
                new JSONObject(conditions), tag, CreditProduct.class);
    }

    @Override
    public void onLoadMoreRequested() {

        // A count under 10 ends load-more with true passed to loadMoreEnd. For example, a first
        // page of 10 rows with a total of 25 asks for page 2 (20 rows), then page 3 (25 rows),
        // then stops because 25 is at least 25.
        if (mCurrentCounter < 10) {
            creditProductListAdapter.loadMoreEnd(true);
        } else {
            if (mCurrentCounter >= TOTAL_COUNTER) {
                creditProductListAdapter.loadMoreEnd(false);
            } else {
                // A network state of -1 is treated as no connection; the page number is not
                // advanced, so the retry asks for the same page.
                if (NetUtil.getNetWorkState(getActivity()) != -1) {
                    currentPage++;
                    loadCreditFromNet(GETCREDITLISTMORE);
                } else {
                    ToastUtils.showToast(getActivity(), "网络连接异常!");
                    creditProductListAdapter.loadMoreFail();
                }
            }
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Only the page is reset here; TOTAL_COUNTER and mCurrentCounter are set again when the
        // first-page result arrives.
        currentPage = 1;
        getBannerFromNet();
        getCreditIntro();
        loadCreditFromNet(GETCREDITLIST);
    }

    @Override
    public void onResult(RequestResult requestResult, String message, int tag) {
        switch (tag) {
            case GETCREDITLIST:
                if (requestResult.isSuccess() && requestResult.getResultList().size() > 0) {
                    // The total comes from the server, while mCurrentCounter counts what the
                    // adapter actually holds after setNewData.
                    TOTAL_COUNTER = requestResult.getTotalElements();
                    creditProductList = (ArrayList<CreditProduct>) requestResult.getResultList();
                    if (creditProductList.size() == 0) {
                        creditProductListAdapter.setNewData(null);
                    } else {
                        creditProductListAdapter.setNewData(creditProductList);
                        // Load-more is turned off when the first page does not fill the screen, so
                        // onLoadMoreRequested is not called for a short list.
                        creditProductListAdapter.disableLoadMoreIfNotFullPage();
                        mCurrentCounter = creditProductListAdapter.getData().size();
                    }
                } else {
                    creditProductListAdapter.setNewData(null);
                }
                // These run on success and on failure alike, so the list is shown and the refresh
                // header is closed either way.
                credit_product_list.setVisibility(View.VISIBLE);
                creditRefresher.finishRefresh();
                break;
            case GETCREDITLISTMORE:
                // A failed page shows a retry footer, and the retry asks for the same page. An
                // empty successful page ends load-more.
                if (!requestResult.isSuccess()) {
                    currentPage--;
                    creditProductListAdapter.loadMoreFail();
                } else if (requestResult.getResultList().size() > 0) {
                    creditProductListAdapter.loadMoreComplete();
                    creditProductListAdapter.addData((ArrayList<CreditProduct>) requestResult.getResultList());
                    mCurrentCounter = creditProductListAdapter.getData().size();
                } else {
                    creditProductListAdapter.loadMoreEnd(false);
                }
                // Closes the refresher's own load-more state; the adapter footer was already
                // settled in the branch above.
                creditRefresher.finishLoadmore();
                break;
            case CREDIT_INS:
                if (requestResult.isSuccess() && requestResult.getResultList().size() > 0) {
                    creditIntroduce = (List<CreditProduct>) requestResult.getResultList();
                    List<ImageView> targets = new ArrayList<>();
                    targets.add(album1);
                    targets.add(album2);
                    targets.add(album3);
                    targets.add(album4);
                    // At most four recommendations are shown: with three results, album1 to album3
                    // get images and listeners and album4 keeps whatever it had.
                    for (int i = 0; i < creditIntroduce.size() && i < targets.size(); i++) {
                        // The loop counter cannot be captured by the lambda, so a per-pass copy is
                        // taken.
                        int index=i;
                        Glide.with(getActivity()).load(creditIntroduce.get(i).getRecommendImg()).into(targets.get(i));
                        targets.get(i).setOnClickListener(v -> {
                            // The listener reads the field when clicked, so after a later refresh
                            // it opens the entry at that slot in the newest list.
                            apply(creditIntroduce.get(index));
                        });
                    }
                }
                break;
            case CREDITCARD_APPLY:
                break;
            case GETBANNER:
                // An empty or failed reply leaves the current carousel as it was.
                if (requestResult.isSuccess() && ObjectHelper.isNotEmpty(requestResult.getResultList())) {
                    bannerImgs = (ArrayList<BannerImgs>) requestResult.getResultList();
                    scroolImgInit();
                }
                break;
        }
    }

    @Override
    public void onError(int errorCode) {
    }


    //跳转webView
    public void nextWeb(String sId, String jumpUrl, String name, String deviceNumber) {
        // Opens the web view directly, with no login step; the logged-in paths of apply and the
        // banner click use this.
        Bundle bundleJump = getWebViewBundle(sId, jumpUrl, name, deviceNumber);
        ActivityUtil.goForward(getActivity(), PXSimpleWebViewActivity.class, bundleJump, false);
    }

    /**
     * Builds the extras for the web view: product data plus app and channel values from InitDatas,
     * an empty applyArea, and resource ids for the back icon, title color and top bar color.
     */
    public Bundle getWebViewBundle(String sId, String jumpUrl, String name, String deviceNumber) {
        Bundle bundleJump = new Bundle();
        bundleJump.putString("url", jumpUrl);
        bundleJump.putString("productId", sId);
        bundleJump.putString("productName", name);
        bundleJump.putString("appName", InitDatas.APP_NAME);
        bundleJump.putString("channelNo", InitDatas.CURRENT_MARKET);
        bundleJump.putString("applyArea", "");
        bundleJump.putString("deviceNumber", deviceNumber);
        bundleJump.putInt("backImg", R.mipmap.step_up_new);
        bundleJump.putInt("titleColor", Color.WHITE);
        bundleJump.putInt("topBack", R.color.loginBottom);
        return bundleJump;
    }
}
