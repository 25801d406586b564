/*
 * Lists expired items from a fastjson array. Each row shows the unit name, the item name, the
 * number of days expired, a start date taken from Ctime, and an expiry date worked back from the
 * current time. The expiry date is the current time minus ExpiredDays whole days, formatted by
 * DateUtil. setData swaps the array and redraws, and the ViewHolder caches each row's views for
 * reuse.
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
 * 过期列表适配器
 */

public class DrawingAdapter extends BaseAdapter {

    private Context mContext;
    private JSONArray dataList;
    private DrawingAdapter.ItemClickListener itemClickListener;

    public DrawingAdapter(Context context, JSONArray dataList) {
        this.mContext = context;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position, not the record.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public void setData(JSONArray dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    private static class ViewHolder {
        TextView tv_device_status;
        TextView tv_name;
        TextView tv_expire_date;
        TextView tv_sub_system;
        TextView tv_start_date;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DrawingAdapter.ViewHolder holder;
        final JSONObject jsonObject = dataList.getJSONObject(position);
        if (convertView == null) {
            holder = new DrawingAdapter.ViewHolder();
            // A row is inflated only when no recycled view is offered, and its views are cached in
            // the tag.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_expire_list_item, parent, false);
            holder.tv_sub_system = (TextView) convertView.findViewById(R.id.tv_sub_system);
            holder.tv_device_status = (TextView) convertView.findViewById(R.id.tv_device_status);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_expire_date = (TextView) convertView.findViewById(R.id.tv_expire_date);
            holder.tv_start_date = (TextView) convertView.findViewById(R.id.tv_start_date);
            convertView.setTag(holder);
        } else {
            holder = (DrawingAdapter.ViewHolder) convertView.getTag();
        }

        holder.tv_name.setText(jsonObject.getString("UnitName"));
        holder.tv_sub_system.setText(jsonObject.getString("Name"));
        // ExpiredDays is printed as text whatever its value, so 5 gives "过期5天".
        holder.tv_device_status.setText("过期" + jsonObject.getString("ExpiredDays") + "天");
        // day stays 0 unless ExpiredDays is present and positive. A value of 0 leaves the expiry
        // date as a dash.
        long day = 0;

        String startTime = "";
        if (jsonObject.getInteger("ExpiredDays") != null && jsonObject.getInteger("ExpiredDays") > 0) {
            day = jsonObject.getInteger("ExpiredDays");
        }
        // A non-empty Ctime must have at least ten characters, since its first ten are shown as
        // the start date.
        if (jsonObject.getString("Ctime") != null && !jsonObject.getString("Ctime").equals("")) {
            startTime = jsonObject.getString("Ctime");
            holder.tv_start_date.setText("生效时间: " + jsonObject.getString("Ctime").substring(0, 10));
        } else {
            holder.tv_start_date.setText("生效时间: —");
        }

        // 到期时间 = 当前时间 - 过期天数
        if (day > 0 && !startTime.equals("")) {
            // day is a long, so the multiplication stays in long arithmetic. For 3 days, 3 *
            // 86,400,000 = 259,200,000 ms is subtracted from the current time.
            String endTime = DateUtil.stamp2date(System.currentTimeMillis() - day * 60 * 60 * 24 * 1000);
            // Keeps the first ten characters of the string that DateUtil returns.
            holder.tv_expire_date.setText("到期时间: " + endTime.substring(0, 10));
        } else {
            holder.tv_expire_date.setText("到期时间: —");
        }

        return convertView;
    }

    public interface ItemClickListener {
        void propertyCallBack(int position);

        void numberCallBack(int position);
    }

    public void setItemClickListener(DrawingAdapter.ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

}
