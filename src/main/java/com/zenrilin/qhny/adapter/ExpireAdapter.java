/*
 * Supplies list rows from a fastjson array, one row per JSON object, showing a unit name, a name,
 * an expired-days count and two trimmed dates. The list asks getCount for the size and getView for
 * each row. getView inflates a row once, keeps its text views in a ViewHolder stored as the view's
 * tag, and rebinds text on recycled rows. setData swaps the held array and asks the list to
 * redraw.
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

public class ExpireAdapter extends BaseAdapter {

    private Context mContext;
    private com.alibaba.fastjson.JSONArray dataList;
    private ItemClickListener itemClickListener;

    public ExpireAdapter(Context mContext, com.alibaba.fastjson.JSONArray dataList) {
        this.mContext = mContext;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        // The row count is read straight from the array, so the array has to be non-null before
        // the list first asks for it.
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the index itself, not the JSON object at that index.
        return position;
    }

    public void setData(com.alibaba.fastjson.JSONArray dataList) {
        this.dataList = dataList;
        // Replaces the reference rather than filling the old array, then notifies the list so
        // visible rows are rebound from the new array.
        this.notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final com.alibaba.fastjson.JSONObject jsonObject = dataList.getJSONObject(position);

        ViewHolder holder;
        View view;
        // A null convertView means no recycled row is available, so the layout is inflated and
        // each view is looked up once; storing the holder as the tag lets later reuses skip
        // findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.adapter_expire_list_item, parent, false);
            holder.tv_sub_system = view.findViewById(R.id.tv_sub_system);
            holder.tv_device_status = view.findViewById(R.id.tv_device_status);
            holder.tv_name = view.findViewById(R.id.tv_name);
            holder.tv_expire_date = view.findViewById(R.id.tv_expire_date);
            holder.tv_start_date = view.findViewById(R.id.tv_start_date);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        holder.tv_name.setText(jsonObject.getString("UnitName"));
        holder.tv_sub_system.setText(jsonObject.getString("Name"));
        holder.tv_device_status.setText("过期"+jsonObject.getString("ExpiredDays")+"天");
        // A non-empty value keeps only its first ten characters; an empty string shows a dash
        // after the label instead.
        if(!jsonObject.getString("ExpiredDate").equals("")){
            holder.tv_expire_date.setText("到期时间: "+jsonObject.getString("ExpiredDate").substring(0,10));
        }else {
            holder.tv_expire_date.setText("到期时间: —");
        }
        // The effective date gets the same ten-character trim and the same dash placeholder.
        if(!jsonObject.getString("EffectiveDate").equals("")){
            holder.tv_start_date.setText("生效时间: "+jsonObject.getString("EffectiveDate").substring(0,10));
        }else {
            holder.tv_start_date.setText("生效时间: —");
        }

        return view;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void numberCallBack(int itemPos);

        void propertyCallBack(int itemPos);
    }

    private static class ViewHolder {
        TextView tv_sub_system;
        TextView tv_device_status;
        TextView tv_name;
        TextView tv_expire_date;
        TextView tv_start_date;
    }
}
