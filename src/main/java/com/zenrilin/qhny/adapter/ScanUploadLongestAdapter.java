/*
 * Lists the longest upload interruptions from a fastjson JSONArray, one row per object. Each row
 * shows a numbered subsystem name, the start and end times, and the duration formatted by
 * DateUtil.longToTime3. Rows reuse their views through a ViewHolder stored in the row's tag. The
 * array is set once in the constructor and no setter replaces it.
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
import com.zenrilin.qhny.util.DateUtil;

/**
 * List adapter of the longest upload interruptions (cutDetail): the subsystem, when it began and
 * ended, and how long it lasted.
 */
public class ScanUploadLongestAdapter extends BaseAdapter {
    private JSONArray dataList;
    private Context mContext;

    public ScanUploadLongestAdapter(Context context, JSONArray itemList) {
        this.mContext = context;
        this.dataList = itemList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the JSON object, so it gives no access to the row's
        // data.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        final JSONObject jsonObject = dataList.getJSONObject(position);

        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_scan_upload_longest_list_item, parent, false);
            holder.tv_device_number = convertView.findViewById(R.id.tv_device_number);
            holder.tv_start_time = convertView.findViewById(R.id.tv_start_time);
            holder.tv_end_time = convertView.findViewById(R.id.tv_end_time);
            holder.tv_time_long = convertView.findViewById(R.id.tv_time_long);
            convertView.setTag(holder);
        }
        // Numbering starts at 1: both operands of position + 1 are ints, so they are summed before
        // the string join, and position 0 shows as 1、 followed by the name.
        holder.tv_device_number.setText(position + 1 + "、" + jsonObject.getString("SubSystemName"));
        holder.tv_start_time.setText("开始时间: " + jsonObject.getString("STime"));
        holder.tv_end_time.setText("结束时间: " + jsonObject.getString("ETime"));
        // getLongValue gives 0 when TimeLong is absent, so a missing duration is formatted as
        // zero.
        holder.tv_time_long.setText("中断时长: " + DateUtil.longToTime3(jsonObject.getLongValue("TimeLong")));
        return convertView;
    }

    private static class ViewHolder {
        TextView tv_device_number;
        TextView tv_start_time;
        TextView tv_end_time;
        TextView tv_time_long;
    }
}
