/*
 * Binds a fastjson JSONArray of upload interruptions. Each row shows the unit name, the subsystem
 * followed by 上传中断, and the span from STime to ETime. An empty or missing ETime is shown as 今,
 * meaning the interruption still lasts. Rows are recycled through a ViewHolder in the tag, and
 * setData replaces the array and redraws.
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
 * Upload interruptions: each row names the unit and its subsystem, and when the interruption
 * began (STime) and ended (ETime, empty while it lasts).
 */
public class UploadAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Must be non-null: getCount calls size on it directly.
     */
    private JSONArray dataList;

    public UploadAdapter(Context context, JSONArray dataList) {
        this.mContext = context;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the index, not the JSON row.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        final JSONObject bean = dataList.getJSONObject(position);
        ViewHolder holder;
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_upload_list_item, parent, false);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_system = (TextView) convertView.findViewById(R.id.tv_system);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_name.setText(bean.getString("UnitName"));
        // If SubsystemName is missing the row reads null上传中断.
        holder.tv_system.setText(bean.getString("SubsystemName") + "上传中断");
        String end = bean.getString("ETime");
        // Both null and an empty ETime count as ongoing; for example, STime 08:00 with ETime empty
        // gives 08:00 至 今.
        holder.tv_time.setText(bean.getString("STime") + " 至 " + (end == null || end.equals("") ? "今" : end));
        return convertView;
    }

    private static class ViewHolder {
        TextView tv_name, tv_system, tv_time;
    }
}
