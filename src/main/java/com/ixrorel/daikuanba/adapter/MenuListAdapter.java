/*
 * Adapts a list of DataBean options for a ListView, building each row in code as a 44dp-high
 * centred TextView that holds the option's name. The adapter reads the caller's list directly, so
 * changes to that list appear only after notifyDataSetChanged.
 */
package com.ixrorel.daikuanba.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrorel.daikuanba.entity.DataBean;

import java.util.List;

/**
 * Rows of a drop-down filter list, one centered text per option; backed by the caller's list.
 */
public class MenuListAdapter extends BaseAdapter {
    private final Context context;
    private final List<DataBean> list;

    public MenuListAdapter(Context context, List<DataBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public DataBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, since the options carry no id of their own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every recycled row is a TextView built below, so the cast holds, and only a new row
        // needs its size and style set.
        TextView row = (TextView) convertView;
        if (row == null) {
            row = new TextView(context);
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    Math.round(44 * context.getResources().getDisplayMetrics().density)));
            row.setGravity(Gravity.CENTER);
            row.setTextSize(14);
            row.setTextColor(0xFF333333);
            row.setBackgroundColor(0xFFFFFFFF);
        }
        // Text is set on every call, for new and recycled rows alike, so a reused row never keeps
        // its previous option.
        row.setText(list.get(position).getName());
        return row;
    }
}
