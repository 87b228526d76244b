/*
 * Inflates the home page layout and makes its product entry open the product list screen.
 */
package com.ixrorel.daikuanba.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixrorel.daikuanba.activity.ProductListActivity_;
import com.ixrorel.daikuanba.activity.R;

/**
 * 首页 tab: the entry to the product list.
 */
public class HomePageFragment extends Fragment {

    /**
     * Returns a new fragment with no arguments set.
     */
    public static HomePageFragment newInstance(String content) {
        return new HomePageFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_page, container, false);
        // ProductListActivity_ is the subclass that AndroidAnnotations generates for the annotated
        // activity, and that class is the one to start.
        view.findViewById(R.id.productEntry).setOnClickListener(v ->
                startActivity(new Intent(getActivity(), ProductListActivity_.class)));
        return view;
    }
}
