/*
 * Supplies grid cells that each show the "name" field of one fastjson array entry. Cells are
 * recycled through a ViewHolder stored in the view tag, and setData replaces the array and asks
 * the grid to redraw.
 */
package com.zenrilin.qhny.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenrilin.qhny.R;

public class GasAdapter extends BaseAdapter {

    private Context mContext;
    private com.alibaba.fastjson.JSONArray dataList;
    private ItemClickListener itemClickListener;

    public GasAdapter(Context mContext, com.alibaba.fastjson.JSONArray dataList) {
        this.mContext = mContext;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        // The cell count is taken directly from the array, so an empty array yields an empty grid.
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the index itself rather than the entry.
        return position;
    }

    public void setData(com.alibaba.fastjson.JSONArray dataList) {
        this.dataList = dataList;
        this.notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final com.alibaba.fastjson.JSONObject jsonObject = dataList.getJSONObject(position);

        ViewHolder holder;
        View view;
        // Inflation happens only when no recycled cell is offered; reused cells take their cached
        // text view from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.adapter_gas_grid_item, parent, false);
            holder.tv_name = view.findViewById(R.id.tv_name);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // Text is set on every call, including on reused cells, so a recycled cell never shows a
        // previous entry's name.
        holder.tv_name.setText(jsonObject.getString("name"));

        return view;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void numberCallBack(int itemPos);

        void propertyCallBack(int itemPos);
    }

    private static class ViewHolder {
        TextView tv_name;
    }
}
