/*
 * Shows one card's passage record from a fastjson JSONArray. Each row pairs the station, written
 * as (code)address, with its pass time. A ViewHolder kept in the row's tag saves the view lookups
 * when rows are recycled, and setData swaps in a new array and redraws.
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

/**
 * One person's track: each row is a station the card passed, with its code, its place and the
 * time it was passed.
 */
public class TrailAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Must be non-null: getCount calls size on it directly, with no empty fallback.
     */
    private JSONArray dataList;

    public TrailAdapter(Context context, JSONArray dataList) {
        this.mContext = context;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the index, not the JSON row.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public void setData(JSONArray dataList) {
        this.dataList = dataList;
        // Without this call the list would keep the old row count and could index past the new
        // array.
        notifyDataSetChanged();
    }

    private static class ViewHolder {
        TextView tv_position;
        TextView tv_time;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        JSONObject bean = dataList.getJSONObject(i);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_trail_list_item, viewGroup, false);
            holder.tv_position = (TextView) convertView.findViewById(R.id.tv_position);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A missing DeviceCode or DeviceAddress appears as the text null, since getString returns
        // null and string concatenation prints it.
        holder.tv_position.setText("(" + bean.getString("DeviceCode") + ")" + bean.getString("DeviceAddress"));
        holder.tv_time.setText("经过时间: " + bean.getString("PassTime"));
        return convertView;
    }
}
