/*
 * Inflates the fragment_collection layout and returns it as this fragment's view, passing it first
 * through initView, whose body is empty, so the screen shows the layout exactly as inflated.
 */
package com.zenrilin.qhny.video.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenrilin.qhny.R;
import com.zenrilin.qhny.base.BaseFragment;

/**
 * 收藏fragment
 */
public class CollectionFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collection, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {

    }
}
