/*
 * A list row whose layout and child views are bound by AndroidAnnotations, so it is created
 * through the generated subclass. bind fills the row from a Product: the image through Picasso,
 * the name, the amount range as whole numbers and the apply time.
 */
package com.ixrorel.daikuanba.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrorel.daikuanba.activity.R;
import com.pingxundata.pxcore.metadata.entity.Product;
import com.squareup.picasso.Picasso;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * Row of the apply records list: the product applied for and when.
 */
@EViewGroup(R.layout.apply_record_item)
public class ApplyRecordItemView extends RelativeLayout {
    @ViewById
    ImageView appImg;

    @ViewById
    TextView title;

    @ViewById
    TextView amount;

    @ViewById
    TextView applyTime;

    public ApplyRecordItemView(Context context) {
        super(context);
    }

    public void bind(Product item) {
        Picasso.with(getContext()).load(item.getImg()).into(appImg);
        title.setText(item.getName());
        // intValue drops the fractions, e.g. amounts of 1000.5 and 20000 show as 1000~20000元.
        amount.setText(item.getStartAmount().intValue() + "~" + item.getEndAmount().intValue() + "元");
        applyTime.setText("申请时间 " + item.getApplyTime());
    }
}
