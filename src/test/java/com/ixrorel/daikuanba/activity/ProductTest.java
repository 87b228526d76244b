package com.ixrorel.daikuanba.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrorel.daikuanba.AppTestBase;
import com.ixrorel.daikuanba.view.PxListView;
import com.pingxundata.pxcore.absactivitys.PXSimpleWebViewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home entry, product list, product details and the web pages. */
public class ProductTest extends AppTestBase {

    /**
     * Joins the adapter's names with a trailing comma, so order and count are compared as one
     * string; two rows give "极速借,容易借,".
     */
    private static String rows(ProductListActivity_ list) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.adapter.getCount(); i++) {
            rows.append(list.adapter.getItem(i).getName()).append(',');
        }
        return rows.toString();
    }

    /** Scrolls to the end of the list and lets it come to rest there. */
    private static void loadMore(PxListView listView) {
        // Scrolls one list height at a time, at most 20 times, until the last row is visible,
        // settling after each step so layout and loads catch up.
        for (int i = 0; i < 20 && listView.getLastVisiblePosition() < listView.getCount() - 1; i++) {
            listView.scrollListBy(listView.getHeight());
            settle();
        }
        // Reports scroll state 0, idle, straight to the list; the tests expect the next page only
        // after this call.
        listView.onScrollStateChanged(listView, 0);
    }

    /** The views of the given type under root, in order. */
    private static <T extends View> List<T> find(View root, Class<T> type, List<T> found) {
        // Depth-first with parents before children, appending to the given list and returning it.
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            find(((ViewGroup) root).getChildAt(i), type, found);
        }
        return found;
    }

    @Test
    public void homeOpensProductList() {
        start(AppMainActivity_.class, null).findViewById(R.id.productEntry).performClick();
        started(ProductListActivity_.class);
    }

    @Test
    public void listFiltersRefreshesAndPages() {
        ProductListActivity_ list = start(ProductListActivity_.class, null);
        // The first page holds ten rows.
        waitFor(() -> list.adapter.getCount() == 10);
        View row = list.adapter.getView(0, null, list.listview);
        String texts = texts(row);
        // The row's texts are the failure message, so a wrong row shows what it held.
        assertTrue(texts, texts.contains("闪电贷|") && texts.contains("500~5000元|") && texts.contains("7~30天|") && texts.contains("0.05%|"));

        // The drop-down menu holds the product list too; once it is removed, get(0) is used under
        // the amount header and get(1) under the period header, and all three menus wait for their
        // options.
        List<ListView> menus = find(list.dropDownMenu, ListView.class, new ArrayList<>());
        menus.remove(list.listview);
        waitFor(() -> menus.get(0).getCount() == 4 && menus.get(1).getCount() == 3 && menus.get(2).getCount() == 3);
        findText(list.dropDownMenu, "贷款期限").performClick();
        menus.get(1).performItemClick(null, 0, 0);
        // The period option alone leaves five products; adding the amount option narrows this to
        // two and shows its range in the header.
        assertEquals("闪电贷,小微速贷,极速借,周转宝,容易借,", rows(list));
        findText(list.dropDownMenu, "贷款金额").performClick();
        menus.get(0).performItemClick(null, 0, 0);
        assertTrue(texts(list.dropDownMenu).contains("500-2000元"));
        assertEquals("极速借,容易借,", rows(list));

        // The pull reloads ten rows; each scroll to the end adds a page, giving 20 and then 25,
        // and a further scroll adds nothing.
        pull(list.listview);
        waitFor(() -> list.adapter.getCount() == 10);
        loadMore(list.listview);
        waitFor(() -> list.adapter.getCount() == 20);
        loadMore(list.listview);
        waitFor(() -> list.adapter.getCount() == 25);
        loadMore(list.listview);
        settle();
        assertEquals(25, list.adapter.getCount());
        assertEquals(rows(list).indexOf("闪电贷"), 0);

        // Without a session a row tap opens login; after login() the same row opens details with
        // productId "1".
        list.adapter.getView(0, null, list.listview).performClick();
        started(LoginActivity_.class);
        login();
        list.adapter.getView(0, null, list.listview).performClick();
        assertEquals("1", started(ProductDetailsActivity_.class).getStringExtra("productId"));
        list.onBackPressed();
        started(AppMainActivity_.class);
    }

    @Test
    public void dataExtraIsShownAsFirstPage() {
        // A one-product page passed as the "data" extra is shown without waiting for the backend,
        // amounts formatted as "100~900元".
        String page = "{\"content\":[{\"id\":7,\"name\":\"甲贷\",\"serviceRate\":0.1,\"startAmount\":100,\"endAmount\":900,"
                + "\"startPeriod\":1,\"endPeriod\":3,\"periodType\":\"月\"}],\"number\":0,\"totalPages\":1}";
        ProductListActivity_ list = start(ProductListActivity_.class, new Intent().putExtra("data", page));
        assertEquals("甲贷,", rows(list));
        assertTrue(texts(list.adapter.getView(0, null, list.listview)).contains("100~900元|"));
    }

    @Test
    public void detailsShowProductAndApply() {
        // The details screen is loaded with a session; its texts fill from the backend's answer
        // and the icon arrives later.
        login();
        ProductDetailsActivity_ details = start(ProductDetailsActivity_.class, new Intent().putExtra("productId", "1"));
        waitFor(() -> details.productTitle.getText().toString().equals("闪电贷"));
        assertEquals("额度范围   500-5000 元", details.amountSize.getText().toString());
        assertEquals("期限范围   7-30 天", details.loanPeriod.getText().toString());
        assertTrue(details.applyCondition.getText().length() > 0 && details.applyStuff.getText().length() > 0);
        waitFor(() -> details.productBigIco.getDrawable() != null);

        // The apply button opens the web page with the product's name and page URL; the apply list
        // is asked for repeatedly because it can gain its entry after the intent starts.
        details.findViewById(R.id.jump).performClick();
        Intent web = started(PXSimpleWebViewActivity.class);
        assertEquals("闪电贷", web.getStringExtra("productName"));
        assertTrue(web.getStringExtra("url").endsWith(".html"));
        waitFor(() -> request(false, "/front/product/findApplyList.json").getResultList().size() == 1);
    }

    @Test
    public void detailsWithoutSessionOrNetwork() {
        ProductDetailsActivity_ details = start(ProductDetailsActivity_.class, new Intent().putExtra("productId", "1"));
        // peekNextStartedActivity waits without draining, so started can still find the login
        // intent.
        waitFor(() -> shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        started(LoginActivity_.class);
        details.findViewById(R.id.jump).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // With the server down a second details screen gets the network toast and its loading
        // dialog is closed.
        serverDown();
        start(ProductDetailsActivity_.class, new Intent().putExtra("productId", "1"));
        waitFor(() -> "网络连接异常!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void webPagesShowTitleAndUrl() {
        // The page takes its title from "productName" and loads the "url" extra as given; the back
        // button finishes it.
        String url = "http://127.0.0.1:" + backend.port() + "/page/p1.html";
        WebViewActivity page = start(WebViewActivity.class, new Intent().putExtra("url", url).putExtra("productName", "闪电贷"));
        assertEquals("闪电贷", ((TextView) page.findViewById(R.id.topTitle)).getText().toString());
        WebView webView = find(page.getWindow().getDecorView(), WebView.class, new ArrayList<>()).get(0);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        page.findViewById(R.id.step_back).performClick();
        assertTrue(page.isFinishing());
    }
}
