/*
 * Displays one loan product row whose child views AndroidAnnotations injects from
 * product_list_item. bind fills them from a Product and loads the icon with Picasso.
 */
package com.ixrorel.daikuanba.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrorel.daikuanba.activity.R;
import com.pingxundata.pxcore.metadata.entity.Product;
import com.squareup.picasso.Picasso;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.product_list_item)
public class ProductItemView extends RelativeLayout {
    @ViewById
    TextView title ;

    @ViewById
    ImageView appImg ;

    @ViewById
    TextView loanRate ;

    @ViewById
    TextView amount ;

    @ViewById
    TextView period ;

    @ViewById
    ImageView detail ;
    public ProductItemView(Context context) {
        super(context);
    }

    public void bind(final Product item) {
        Picasso.with(getContext()).load(item.getImg()).into(appImg);
        title.setText(item.getName());
        loanRate.setText(item.getServiceRate() + "%");
        // intValue() drops fractions, so a range of 1000.0 to 5000.0 shows as "1000~5000元".
        amount.setText(item.getStartAmount().intValue() + "~" + item.getEndAmount().intValue() + "元");
        period.setText(item.getStartPeriod().intValue() + "~" + item.getEndPeriod().intValue() + item.getPeriodType());
    }

}
