/*
 * Binds a fastjson array of device records to detail rows showing type, unit, a code-and-address
 * label, a maximum value, a description, a status, a duration and start and end times. getView
 * reuses rows through a ViewHolder tag and sets fresh click listeners on each bind. The detail
 * view's listener hands the row's own JSON object to the ItemClickListener given through
 * setItemClickListener. Status text is coloured by its content, and most empty fields become a
 * dash. setData replaces the array and redraws.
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

public class FaultDetailAdapter extends BaseAdapter {

    private Context mContext;
    private com.alibaba.fastjson.JSONArray dataList;
    private ItemClickListener itemClickListener;

    public FaultDetailAdapter(Context mContext, com.alibaba.fastjson.JSONArray dataList) {
        this.mContext = mContext;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    public void setData(com.alibaba.fastjson.JSONArray dataList) {
        this.dataList = dataList;
        this.notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final com.alibaba.fastjson.JSONObject bean = dataList.getJSONObject(position);

        ViewHolder holder;
        View view;
        // Views are looked up only for a newly inflated row; recycled rows reuse the holder stored
        // in their tag.
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.adapter_fault_detail_list_item, parent, false);
            holder.tv_type = view.findViewById(R.id.tv_type);
            holder.tv_unit = view.findViewById(R.id.tv_unit);
            holder.tv_name = view.findViewById(R.id.tv_name);
            holder.tv_most_value = view.findViewById(R.id.tv_most_value);
            holder.tv_start_time = view.findViewById(R.id.tv_start_time);
            holder.tv_time_long = view.findViewById(R.id.tv_time_long);
            holder.tv_end_time = view.findViewById(R.id.tv_end_time);
            holder.tv_status = view.findViewById(R.id.tv_status);
            holder.tv_describe = view.findViewById(R.id.tv_describe);
            holder.tv_detail = view.findViewById(R.id.tv_detail);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // Labelled fields share one pattern: the fixed prefix stays, and an empty value is
        // replaced by a dash.
        if(bean.getString("DeviceTypeName").equals("")){
            holder.tv_type.setText("类型: —");
        }else{
            holder.tv_type.setText("类型: "+bean.getString("DeviceTypeName"));
        }
        if(bean.getString("DeviceUnit").equals("")){
            holder.tv_unit.setText("单位: —");
        }else{
            holder.tv_unit.setText("单位: "+bean.getString("DeviceUnit"));
        }
        // The label is the code in parentheses followed by the address, e.g. code "A1" and address
        // "B2" give "(A1)B2"; neither part has an empty check.
        holder.tv_name.setText("("+bean.getString("DeviceCode")+")"+bean.getString("DeviceAddress"));
        if(bean.getString("MaxValue").equals("")){
            holder.tv_most_value.setText("最值: —");
        }else{
            holder.tv_most_value.setText("最值: "+bean.getString("MaxValue"));
        }
        if(bean.getString("DesText").equals("")){
            holder.tv_describe.setText("描述: —");
        }else{
            holder.tv_describe.setText("描述: "+bean.getString("DesText"));
        }
        // Checked in order: a status containing the marker text is green, an empty status shows a
        // dash in black, and anything else is red. Every branch sets a colour so a recycled row
        // never keeps the previous row's colour.
        if(bean.getString("StatusName").contains("正常")){
            holder.tv_status.setText(bean.getString("StatusName"));
            holder.tv_status.setTextColor(mContext.getResources().getColor(R.color.color_font_green));
        }else {
            if(bean.getString("StatusName").equals("")){
                holder.tv_status.setText("—");
                holder.tv_status.setTextColor(mContext.getResources().getColor(R.color.color_font_black));
            }else{
                holder.tv_status.setText(bean.getString("StatusName"));
                holder.tv_status.setTextColor(mContext.getResources().getColor(R.color.color_font_red));
            }
        }
        // A non-empty duration is read as a long and formatted by DateUtil.getTimeDistance, which
        // defines the expected unit.
        if(!bean.getString("AlarmLong").equals("")){
            holder.tv_time_long.setText("时长: "+ DateUtil.getTimeDistance(bean.getLong("AlarmLong")));
        }else{
            holder.tv_time_long.setText("时长: —");
        }
        // Start and end times are shown as received, with no empty check, so an empty value leaves
        // only the label.
        holder.tv_start_time.setText("开始时间: "+bean.getString("STime"));
        holder.tv_end_time.setText("结束时间: "+bean.getString("ETime"));

        // A new listener is attached on every bind so a recycled row's button captures the current
        // bean, not the one it was first built for. setItemClickListener has to be called before
        // the first tap, because the listener is invoked directly.
        holder.tv_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.itemCallBack(bean);
            }
        });
        holder.tv_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        return view;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * itemCallBack receives the whole JSON object of the tapped row.
     */
    public interface ItemClickListener {
        void itemCallBack(com.alibaba.fastjson.JSONObject bean);

        void nameCallBack(com.alibaba.fastjson.JSONObject bean);
    }

    private static class ViewHolder {
        TextView tv_type;
        TextView tv_unit;
        TextView tv_name;
        TextView tv_most_value;
        TextView tv_start_time;
        TextView tv_time_long;
        TextView tv_end_time;
        TextView tv_status;
        TextView tv_describe;
        TextView tv_detail;
    }

}
