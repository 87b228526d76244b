/*
 * Backs the loan product list. Callers set the Product list with update, append, delete or
 * removeAll, and each is followed by notifyDataSetChanged so the ListView asks getCount and
 * getView again. Rows are ProductItemView instances from the generated ProductItemView_, bound per
 * position, and a tap opens product details when InitDatas.isLogin is set, otherwise login. It
 * also acts as a PXHttp result handler that routes a PRODUCTDETDETAILS response to details or
 * login.
 */
package com.ixrorel.daikuanba.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixrorel.daikuanba.activity.LoginActivity_;
import com.ixrorel.daikuanba.activity.ProductDetailsActivity_;
import com.ixrorel.daikuanba.staticdatas.InitDatas;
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
public class ProductListAdapter extends BaseAdapter implements PXHttp.OnResultHandler {
    /**
     * Injected from the creating context. loadDetail casts it to Activity, so a non-Activity root
     * context fails there with ClassCastException.
     */
    @RootContext
    Context context ;
    private ArrayList<Product> datas;
    static final int PRODUCTDETDETAILS = 0 ;

    @AfterInject
    void init() {
        datas = new ArrayList<>() ;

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
        ProductItemView view ;
        if(convertView == null) {
            // With nothing to recycle a new row is built; a recycled one is cast back and rebound.
            view = ProductItemView_.build(context) ;
        } else {
            view = (ProductItemView) convertView ;
        }
        view.bind(getItem(position));

        // Reset on each bind so a recycled row opens the product now at its position.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("name====",getItem(position).getName());
                loadDetail(position);
            }
        });
        return view;
    }

    void loadDetail(final int position) {
        if(InitDatas.isLogin){
            Bundle bundle = new Bundle();
            // Unlike the apply-record list, this id comes from getId; for example, id 8 is passed
            // as "8" under "productId".
            bundle.putString("productId", "" + getItem(position).getId());
            ActivityUtil.goForward((Activity) context, ProductDetailsActivity_.class, bundle, false);
        }else{
            ActivityUtil.goForward((Activity) context, LoginActivity_.class, false);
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

    public void removeAll(){
        datas.clear();
        this.notifyDataSetChanged();
    }


    public void delete(Product item){
        this.datas.remove(item);
        this.notifyDataSetChanged();
    }


    @Override
    public void onError(int errorCode) {

    }

    @Override
    public void onResult(RequestResult requestResult, String data, int requestCode) {
        // Only request code 0 is handled. On success the raw response text is passed as "data";
        // otherwise login opens.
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
