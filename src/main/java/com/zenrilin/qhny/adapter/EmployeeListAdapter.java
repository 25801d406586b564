/*
 * Lists employees from a fastjson array, one record per row, showing name, work type and
 * department, with an em-dash for empty fields. getView recycles rows through a tagged ViewHolder
 * and resets visibility on each bind. It routes clicks on the detail and name views to
 * ItemClickListener with the row's record. setData swaps the array and redraws.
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

public class EmployeeListAdapter extends BaseAdapter {
    private Context mContext;
    private JSONArray dataList;
    private ItemClickListener itemClickListener;

    public EmployeeListAdapter(Context context, JSONArray data) {
        mContext = context;
        dataList = data;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the record; the record is passed only through the click
        // callbacks.
        return position;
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
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_employee_list_item, parent, false);
            holder.tv_work_type = convertView.findViewById(R.id.tv_work_type);
            holder.tv_detail = convertView.findViewById(R.id.tv_detail);
            holder.tv_department = convertView.findViewById(R.id.tv_department);
            holder.tv_name = convertView.findViewById(R.id.tv_name);
            holder.tv_sex = convertView.findViewById(R.id.tv_sex);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Visibility is reset on every bind so recycled rows stay consistent. Sex is always hidden
        // even though its text is still filled, and work type is always shown.
        holder.tv_sex.setVisibility(View.GONE);
        holder.tv_work_type.setVisibility(View.VISIBLE);
        holder.tv_detail.setText("【详情】");
        holder.tv_name.setText(bean.getString("Name"));
        holder.tv_sex.setText("性别: " + bean.getString("SexName"));
        // WorkTypeName and DepartName must exist as keys, since a null from getString would make
        // equals throw. An empty value shows an em-dash.
        if (!bean.getString("WorkTypeName").equals("")) {
            holder.tv_work_type.setText("工种: " + bean.getString("WorkTypeName"));
        } else {
            holder.tv_work_type.setText("工种: —");
        }
        if( !bean.getString("DepartName").equals("") ) {
             holder.tv_department.setText("部门: " + bean.getString("DepartName"));
        } else {
            holder.tv_department.setText("部门: —");
        }

        // Both listeners are rebound per row so each captures that row's bean, not one from a
        // previous use of the recycled view.
        holder.tv_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClickListener.itemCallBack(bean);
            }
        });
        holder.tv_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClickListener.nameCallBack(bean);
            }
        });
        return convertView;
    }

    /**
     * Must be called before any detail or name click, because the handlers use the listener
     * without a null check.
     */
    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    static public interface ItemClickListener{
        public void itemCallBack(JSONObject bean);
        public void nameCallBack(JSONObject bean);
    }

    private static class ViewHolder{
        TextView tv_sex,tv_detail,tv_department,tv_name,tv_work_type;
    }
}
