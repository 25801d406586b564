/*
 * Lists daily duty statistics from a fastjson array, one row per day. Each row shows the date, the
 * team and leader counts, the number of entries, the average well time and the overtime count.
 * getView fills a cached ViewHolder and wires the detail view to pass the whole day record to the
 * ItemClickListener. setData swaps the array and redraws.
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
 * 值班统计列表适配器
 */

public class DutyAdapter extends BaseAdapter {

    private Context mContext;
    private JSONArray dataList;
    private ItemClickListener itemClickListener;

    public DutyAdapter(Context context, JSONArray dataList) {
        this.mContext = context;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position, not the record. Clicks pass the record directly.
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
        TextView tv_team;
        TextView tv_detail;
        TextView tv_leader;
        TextView tv_time;
        TextView tv_times;
        TextView tv_over_time;
        TextView tv_average_time;
        TextView tv_other;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        DutyAdapter.ViewHolder holder;
        // bean is final so the detail click listener captures this day's record.
        final JSONObject bean = dataList.getJSONObject(i);
        if (convertView == null) {
            holder = new DutyAdapter.ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_duty_list_item, viewGroup, false);
            holder.tv_team = (TextView) convertView.findViewById(R.id.tv_team);
            holder.tv_detail = (TextView) convertView.findViewById(R.id.tv_detail);
            holder.tv_leader = (TextView) convertView.findViewById(R.id.tv_leader);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_times = (TextView) convertView.findViewById(R.id.tv_times);
            holder.tv_other = (TextView) convertView.findViewById(R.id.tv_other);
            holder.tv_average_time = (TextView) convertView.findViewById(R.id.tv_average_time);
            holder.tv_over_time = (TextView) convertView.findViewById(R.id.tv_over_time);
            convertView.setTag(holder);
        } else {
            holder = (DutyAdapter.ViewHolder) convertView.getTag();
        }

        // StaDate must be present and have at least ten characters, because its first ten are
        // shown as the date.
        holder.tv_time.setText(bean.getString("StaDate").substring(0, 10));
        holder.tv_team.setText("队干跟班: " + bean.getString("CaptainTime"));
        holder.tv_leader.setText("矿领导出勤: " + bean.getString("LeaderTime"));
        holder.tv_times.setText("入井人次: " + bean.getString("TotalTime"));
        // An empty AvgWellTime shows a dash. Otherwise the value is read as a long and turned into
        // text by DateUtil.getTimeDistance. The key must be present, since equals is called on the
        // string.
        if (!bean.getString("AvgWellTime").equals("")) {
            holder.tv_average_time.setText("平均时长: " + DateUtil.getTimeDistance(bean.getLong("AvgWellTime")));
        } else {
            holder.tv_average_time.setText("平均时长: —");
        }
        // The count is appended as it is, so a missing key shows as "null".
        holder.tv_over_time.setText("超时人员: " + bean.getString("OverTimeTime"));

        // A new listener on each bind keeps a recycled row tied to its current record.
        holder.tv_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Requires setItemClickListener to have been called before the detail view is
                // tapped.
                itemClickListener.itemCallBack(bean);
            }
        });

        return convertView;
    }

    public interface ItemClickListener {
        void itemCallBack(JSONObject bean);
    }

    public void setItemClickListener(DutyAdapter.ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
