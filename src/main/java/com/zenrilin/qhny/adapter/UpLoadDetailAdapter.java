/*
 * Binds a fastjson JSONArray of transmission items for one subsystem. Each row shows the item's
 * FullName, its UploadStatusName coloured by whether it equals 正常, and its last upload time. Rows
 * are recycled through a ViewHolder kept in the tag. setData replaces the array and redraws.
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
 * Transmission status rows of one unit's subsystem: the item's FullName, its UploadStatusName and
 * the time of its last upload.
 */
public class UpLoadDetailAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Must be non-null: getCount calls size on it directly.
     */
    private JSONArray dataList;

    public UpLoadDetailAdapter(Context context, JSONArray dataList) {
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_upload_detail_list_item, parent, false);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_name.setText(bean.getString("FullName"));
        // Calling equals on the literal also covers a missing status, which gets the red branch.
        holder.tv_status.setText(bean.getString("UploadStatusName"));
        // 正常 in green, every other status in red
        if ("正常".equals(bean.getString("UploadStatusName"))) {
            holder.tv_status.setTextColor(mContext.getResources().getColor(R.color.color_font_green));
        } else {
            // Both branches set a colour because a recycled row keeps the colour from its last
            // use.
            holder.tv_status.setTextColor(mContext.getResources().getColor(R.color.color_font_red));
        }
        // A missing UploadTime shows a dash instead of a blank cell.
        holder.tv_time.setText(bean.getString("UploadTime") == null ? "—" : bean.getString("UploadTime"));
        return convertView;
    }

    private static class ViewHolder {
        TextView tv_name, tv_status, tv_time;
    }
}
