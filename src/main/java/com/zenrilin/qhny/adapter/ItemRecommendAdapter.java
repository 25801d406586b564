/*
 * Page holder for the ConvenientBanner library. createView inflates item_recommend and keeps its
 * ListView, and UpdateUI then fills that ListView with an ItemRecommendGoodsAdapter built from the
 * page's list of RecommendGoodsBean. The ListView field is set only in createView, so createView
 * must run before UpdateUI.
 */
package com.zenrilin.qhny.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.zenrilin.qhny.R;
import com.zenrilin.qhny.bean.RecommendGoodsBean;

import java.util.List;

public class ItemRecommendAdapter implements Holder<List<RecommendGoodsBean>> {
    private ListView lv_mine_statistic;

    @Override
    public View createView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null parent, the root's XML layout params are not applied to the inflated view.
        View view = inflater.inflate(R.layout.item_recommend, null);
        lv_mine_statistic = view.findViewById(R.id.lv_mine_statistic);

        return view;
    }

    @Override
    public void UpdateUI(Context context, final int position, final List<RecommendGoodsBean> data) {
        // A fresh adapter is built and set on every UpdateUI call, replacing the previous one.
        ItemRecommendGoodsAdapter mAdapter = new ItemRecommendGoodsAdapter(context, data);
        lv_mine_statistic.setAdapter(mAdapter);


    }
}
