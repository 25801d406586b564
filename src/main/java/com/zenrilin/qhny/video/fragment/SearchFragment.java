/*
 * Inflates the fragment_search layout and returns it as the fragment's view. initView receives the
 * root but binds nothing, so the screen has no behaviour of its own.
 */
package com.zenrilin.qhny.video.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenrilin.qhny.R;
import com.zenrilin.qhny.base.BaseFragment;

public class SearchFragment extends BaseFragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        initView(view);
        return view;
    }


    private void initView(View root) {


    }
}
