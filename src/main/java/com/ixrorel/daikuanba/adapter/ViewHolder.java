package com.ixrorel.daikuanba.adapter;

import android.view.View;

/**
 * Base of list row holders: keeps the row's root view and binds one data item into it.
 */
public abstract class ViewHolder<T> {
    private final View root;

    public ViewHolder(View root) {
        this.root = root;
    }

    protected View findViewById(int id) {
        return root.findViewById(id);
    }

    public abstract void bindData(T data);
}
