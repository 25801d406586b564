/*
 * Shows one row per sub-bureau object: its name cut to two characters, plus a nested
 * CustomListView of the object's "cityList" rendered by CityAdapter. Each getView creates a fresh
 * CityAdapter for the row and registers this adapter as its ItemClickListener. A city click
 * therefore flows from CityAdapter to numberCallBack here, then to clickCallBack on the listener
 * given to setItemClickListener. CMSApplication.platformTag chooses the row layout only when a new
 * view is inflated.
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
import com.zenrilin.qhny.application.CMSApplication;
import com.zenrilin.qhny.view.CustomListView;

public class MineListAdapter extends BaseAdapter implements CityAdapter.ItemClickListener{
    private Context mContext;
    private JSONArray dataList;
    private ItemClickListener itemClickListener;

    public MineListAdapter(Context context, JSONArray dataList) {
        this.mContext = context;
        this.dataList = dataList;
    }


    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setData(JSONArray dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final JSONObject jsonObject = dataList.getJSONObject(position);
        ViewHolder holder;
        if (null == convertView) {
            holder = new ViewHolder();
            if (CMSApplication.platformTag == 5) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_mine_list_qth_item, parent, false);
            } else {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_mine_list_item, parent, false);
            }
            holder.tv_area = convertView.findViewById(R.id.tv_area);
            holder.list_city = convertView.findViewById(R.id.list_city);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A null name leaves the text untouched; longer names keep their first two characters, so
        // a 4-character name shows 2.
        if(jsonObject.getString("SubBureauName") != null){
            if(jsonObject.getString("SubBureauName").length() > 2){
                holder.tv_area.setText(jsonObject.getString("SubBureauName").substring(0, 2));
            }else{
                holder.tv_area.setText(jsonObject.getString("SubBureauName"));
            }
        }

        // The nested adapter is rebuilt on every bind, so a recycled row always shows the current
        // object's cities.
        CityAdapter customViewAdapter = new CityAdapter(mContext, jsonObject.getJSONArray("cityList"));
        holder.list_city.setAdapter(customViewAdapter);
        customViewAdapter.setItemClickListener(this);

        return convertView;
    }

    @Override
    public void numberCallBack(JSONObject jsonObject) {
        itemClickListener.clickCallBack(jsonObject);
    }

    private static class ViewHolder {
        TextView tv_area;

        CustomListView list_city;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;

    }

    public interface ItemClickListener {
        void clickCallBack(JSONObject jsonObject);
    }
}
