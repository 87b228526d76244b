/*
 * Binds CreditProduct entries to rows of the layout given to the constructor. BaseQuickAdapter
 * calls convert for each shown row, which fills the bank icon, name, card description and
 * applicant count, and stores the id.
 */
package com.ixrorel.daikuanba.creditcard.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixrorel.daikuanba.activity.R;
import com.ixrorel.daikuanba.creditcard.entity.CreditProduct;
import com.pingxundata.pxcore.utils.GlideImgManager;
import com.pingxundata.pxcore.utils.ObjectHelper;

import java.util.List;

public class CreditProductListAdapter extends BaseQuickAdapter<CreditProduct, BaseViewHolder> {
    public CreditProductListAdapter(int layoutResId, List<CreditProduct> sourceData) {
        super(layoutResId, sourceData);
    }

    @Override
    protected void convert(BaseViewHolder helper, CreditProduct item) {
        //图标
        GlideImgManager.glideLoader(mContext, item.getImg(), R.mipmap.product_icon, R.mipmap.product_icon, helper.getView(R.id.appImg), 1);
        // Each text falls back to an empty string when ObjectHelper.isNotEmpty rejects the value,
        // so a recycled row never keeps a previous item's text.
        helper.setText(R.id.title, ObjectHelper.isNotEmpty(item.getBankName()) ? item.getBankName() : "");                // 银行名称
        helper.setText(R.id.secondTitle, ObjectHelper.isNotEmpty(item.getCardDesc()) ? item.getCardDesc() : "");           // 信用卡描述
        helper.setText(R.id.applyNum, ObjectHelper.isNotEmpty(item.getClickNum()) ? item.getClickNum()+"" : "");            // 申请人数
        helper.setTag(R.id.lineContent, ObjectHelper.isNotEmpty(item.getId()) ? item.getId()+"" : "");                      // item id
    }
}
