/*
 * Shows staff statistics rows from a fastjson array. Each row gets the record's Name and three
 * labelled counts, with an em-dash for empty values. Rows are recycled through a tagged
 * ViewHolder, and setData replaces the array and redraws the list.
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

public class EmployeeAdapter extends BaseAdapter {
    private Context mContext;
    private JSONArray dataList;
    private ItemClickListener itemClickListener;
    public EmployeeAdapter(Context context, JSONArray data) {
        mContext = context;
        dataList = data;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the JSONObject at the position, so callers get the record itself rather than its
        // index.
        return dataList.getJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setData(JSONArray data) {
        this.dataList = data;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        final JSONObject bean = this.dataList.getJSONObject(position);
        // Inflation and findViewById run only for a fresh row; a recycled row brings its holder
        // back through getTag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_down_hole_list_item, parent, false);
            holder.tv_team = convertView.findViewById(R.id.tv_team);
            holder.tv_detail = convertView.findViewById(R.id.tv_detail);
            holder.tv_leader = convertView.findViewById(R.id.tv_leader);
            holder.tv_name = convertView.findViewById(R.id.tv_name);
            holder.tv_worker = convertView.findViewById(R.id.tv_worker);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Name has no empty check. AvgAge, DownHoleCount and StaffNum each fall back to an em-dash
        // when empty, and a missing key would make equals throw because getString returns null.
        holder.tv_name.setText(bean.getString("Name"));
        if (!bean.getString("AvgAge").equals("")) {
            holder.tv_team.setText("平均年龄: " + bean.getString("AvgAge"));
        } else {
            holder.tv_team.setText("平均年龄: —");
        }
        if( !bean.getString("DownHoleCount").equals("") ) {
            holder.tv_leader.setText("井下人员: " + bean.getString("DownHoleCount"));
        } else {
            holder.tv_leader.setText("井下人员: —");
        }
        if ( ! bean.getString("StaffNum").equals("")) {
            holder.tv_worker.setText("从业人员: " + bean.getString("StaffNum"));
        } else {
            holder.tv_worker.setText("从业人员: —");
        }
        // The detail view is hidden on every bind, so its listener below can only fire if
        // something else makes the view visible again.
        holder.tv_detail.setVisibility(View.GONE);

        holder.tv_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClickListener.itemCallBack(bean);
            }
        });
        return convertView;
    }

    /**
     * Must be set before a detail click can happen, since the handler calls the listener without a
     * null check.
     */
    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    static public interface ItemClickListener{
        public void itemCallBack(JSONObject bean);

    }

    private static class ViewHolder{
        TextView tv_name,tv_detail,tv_team,tv_leader,tv_worker;
    }
}
