/*
 * Shows one row for each entry of a fastjson array: a name and three head counts. When the row's
 * detail view is tapped, the whole entry goes to the ItemClickListener. getView inflates or reuses
 * a row and caches its child views in a ViewHolder. setData swaps the array and triggers a redraw.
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

public class DownHoleAdapter extends BaseAdapter {

    private Context mContext;
    private JSONArray dataList;
    private ItemClickListener itemClickListener;

    public DownHoleAdapter(Context context, JSONArray dataList) {
        this.mContext = context;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position, not the entry. Click handling instead passes the entry itself.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public void setData(JSONArray dataList) {
        this.dataList = dataList;
        // notifyDataSetChanged makes the list rebind its visible rows from the new array.
        notifyDataSetChanged();
    }

    private static class ViewHolder {
        TextView tv_name;
        TextView tv_worker;
        TextView tv_leader;
        TextView tv_team;
        TextView tv_detail;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        // bean is final so the click listener created below captures this row's entry.
        final JSONObject bean = dataList.getJSONObject(i);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_down_hole_list_item, viewGroup, false);
            holder.tv_team = (TextView) convertView.findViewById(R.id.tv_team);
            holder.tv_detail = (TextView) convertView.findViewById(R.id.tv_detail);
            holder.tv_leader = (TextView) convertView.findViewById(R.id.tv_leader);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_worker = (TextView) convertView.findViewById(R.id.tv_worker);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Values are read with getString and appended as they are. A missing key gives null, which
        // turns into the text "null" after the label.
        holder.tv_name.setText(bean.getString("Name"));
        holder.tv_team.setText("队干: " + bean.getString("DepartLeaderCount"));
        holder.tv_leader.setText("矿领导: " + bean.getString("LeaderCount"));
        holder.tv_worker.setText("井下人员: " + bean.getString("WellStaffNum"));

        // A new listener is made on each bind, so a recycled row sends its current entry, not the
        // entry it first showed.
        holder.tv_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Requires setItemClickListener to have been called before the tap.
                itemClickListener.itemCallBack(bean);
            }
        });

        return convertView;
    }

    public interface ItemClickListener {
        void itemCallBack(JSONObject bean);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
