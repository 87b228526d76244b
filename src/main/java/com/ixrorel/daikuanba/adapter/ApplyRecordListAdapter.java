/*
 * Backs a list of applied-for loan products. Callers change the internal Product list through
 * update, append, delete or removeAll, and each of these calls notifyDataSetChanged so the
 * ListView asks getCount and getView again. Each row is an ApplyRecordItemView bound to its
 * Product, and a tap opens product details when InitDatas.isLogin is set, otherwise login. As a
 * PXHttp result handler it also opens details or login when a response for PRODUCTDETDETAILS
 * arrives.
 */
package com.ixrorel.daikuanba.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixrorel.daikuanba.activity.LoginActivity_;
import com.ixrorel.daikuanba.activity.ProductDetailsActivity_;
import com.ixrorel.daikuanba.staticdatas.InitDatas;
import com.ixrorel.daikuanba.view.ApplyRecordItemView;
import com.ixrorel.daikuanba.view.ApplyRecordItemView_;
import com.pingxundata.pxcore.http.PXHttp;
import com.pingxundata.pxcore.metadata.entity.Product;
import com.pingxundata.pxcore.metadata.entity.RequestResult;
import com.pingxundata.pxcore.utils.ActivityUtil;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class ApplyRecordListAdapter extends BaseAdapter implements PXHttp.OnResultHandler{
    /**
     * Injected by AndroidAnnotations from the context the bean is created with. loadDetail casts
     * it to Activity, so the root context must be an Activity.
     */
    @RootContext
    Context context ;
    private ArrayList<Product> datas;

    static final int PRODUCTDETDETAILS = 0 ;

    /**
     * Runs after injection, so datas exists before the adapter is handed out.
     */
    @AfterInject
    void init() {
        datas = new ArrayList<Product>() ;

    }

    @Override
    public int getCount() {
        return datas.size() ;
    }

    @Override
    public Product getItem(int position) {
        return datas.get(position) ;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ApplyRecordItemView view ;
        // A null convertView means there is no recycled row, so the generated ApplyRecordItemView_
        // builds one; otherwise the recycled view is rebound.
        if(convertView == null) {
            view = ApplyRecordItemView_.build(context) ;
        } else {
            view = (ApplyRecordItemView) convertView ;
        }
        view.bind(getItem(position));

        // The listener is replaced on every bind, so a recycled view opens the product at its
        // current position, not the one it first showed.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                loadDetail(position);
            }
        });
        return view;
    }

    void loadDetail(int position) {
        if(InitDatas.isLogin){
            Bundle bundle = new Bundle();
            // The id comes from getProductId; for example, 17 is passed as the string "17" under
            // "productId".
            bundle.putString("productId", "" + getItem(position).getProductId());
            ActivityUtil.goForward((Activity) context, ProductDetailsActivity_.class, bundle, false);
        }else{
            ActivityUtil.goForward((Activity) context, LoginActivity_.class,  false);
        }
    }


    public void update(List<Product> items){
        this.datas.clear();
        this.datas.addAll(items);
        this.notifyDataSetChanged();
    }


    public void append(List<Product> items){
        this.datas.addAll(items);
        this.notifyDataSetChanged();
    }

    public void delete(Product item){
        // remove matches by equals and drops only the first match. An absent item leaves the list
        // unchanged but still triggers a redraw.
        this.datas.remove(item);
        this.notifyDataSetChanged();
    }

    public void removeAll(){
        datas.clear();
        this.notifyDataSetChanged();
    }




    @Override
    public void onError(int errorCode) {

    }

    @Override
    public void onResult(RequestResult requestResult, String data, int requestCode) {
        // Only request code PRODUCTDETDETAILS (0) is handled and other codes are ignored. On
        // success the raw response string goes to the details screen under "data", and on failure
        // login opens.
        switch (requestCode) {
            case PRODUCTDETDETAILS:{
                if (requestResult.isSuccess()) {
                    Intent intent = new Intent(this.context, ProductDetailsActivity_.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("data", data);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }else {
                    Intent intent = new Intent(this.context, LoginActivity_.class);
                    context.startActivity(intent);
                }
            }
            break;
        }
    }
}
