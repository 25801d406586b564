/*
 * Binds a fastjson array of duty records to list rows, one record per row. getView reuses or
 * inflates a row and its tagged ViewHolder, then fills ten text views. Each field gets a label
 * prefix, or a dash when its string is empty. It also wires the detail and name views to the
 * ItemClickListener, passing the row's record. setData swaps the array and redraws.
 * setItemClickListener must be called before any click, because the handlers call the listener
 * without a null check.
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

public class DutyDetailAdapter extends BaseAdapter {
    private Context mContext;
    private JSONArray dataList;
    private ItemClickListener itemClickListener;

    public DutyDetailAdapter(Context context, JSONArray data) {
        mContext = context;
        dataList = data;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position as an Integer, not the record; the record reaches callers only
        // through the listener callbacks.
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
        // Every key read below must be present, because fastjson's getString returns null for an
        // absent key and the following equals or contains call would then throw.
        final JSONObject bean = this.dataList.getJSONObject(position);
        // A null convertView means no recycled row is available. The layout is inflated once and
        // its views are cached in a ViewHolder stored as the tag, so later binds skip
        // findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_duty_detail_list_item, parent, false);
            holder.tv_detail = convertView.findViewById(R.id.tv_detail);
            holder.tv_department = convertView.findViewById(R.id.tv_department);
            holder.tv_name = convertView.findViewById(R.id.tv_name);
            holder.tv_card_number = convertView.findViewById(R.id.tv_card_number);
            holder.tv_start_time = convertView.findViewById(R.id.tv_start_time);
            holder.tv_time_long = convertView.findViewById(R.id.tv_time_long);
            holder.tv_out_time = convertView.findViewById(R.id.tv_out_time);
            holder.tv_status = convertView.findViewById(R.id.tv_status);
            holder.tv_duty = convertView.findViewById(R.id.tv_duty);
            holder.tv_type = convertView.findViewById(R.id.tv_type);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Each field is set in both branches, so a recycled row never keeps text from the record
        // it showed before.
        if (bean.getString("JobTypeName").equals("")) {
            holder.tv_type.setText("工种: -");
        } else {
            holder.tv_type.setText("工种: "+bean.getString("JobTypeName"));
        }

        if (bean.getString("OrientCardNum").equals("")) {
            holder.tv_card_number.setText("卡号: -");
        } else {
            holder.tv_card_number.setText("卡号: "+bean.getString("OrientCardNum"));
        }
        // With an empty staff name, the raw StaffId is shown instead, without a label.
        if (bean.getString("StaffName").equals("")) {
            holder.tv_name.setText(bean.getString("StaffId"));
        } else {
            holder.tv_name.setText(bean.getString("StaffName"));
        }
        if (bean.getString("DepartName").equals("")) {
            holder.tv_department.setText("部门: -");
        } else {
            holder.tv_department.setText("部门: "+bean.getString("DepartName"));
        }
        if (bean.getString("DutyName").equals("")) {
            holder.tv_duty.setText("职务: -");
        } else {
            holder.tv_duty.setText("职务: "+bean.getString("DutyName"));
        }
        // The contains test runs first, so any status containing the marker text is green.
        // Otherwise an empty status shows a dash in black, and any other text is red.
        if (bean.getString("StatusName").contains("正常")) {
            holder.tv_status.setText(bean.getString("StatusName"));
            holder.tv_status.setTextColor(mContext.getResources().getColor(R.color.color_font_green));
        } else {
            if (bean.getString("StatusName").equals("")) {
                holder.tv_status.setText("-");
                holder.tv_status.setTextColor(mContext.getResources().getColor(R.color.color_font_black));
            } else {
                holder.tv_status.setText(bean.getString("StatusName"));
                holder.tv_status.setTextColor(mContext.getResources().getColor(R.color.color_font_red));
            }
        }
        // CheckLong is first tested as a string for emptiness, then read as a long and formatted
        // by DateUtil.longToTime2.
        if (!bean.getString("CheckLong").equals("")) {
            holder.tv_time_long.setText("出勤时长: " + DateUtil.longToTime2(bean.getLongValue("CheckLong")));
        } else {
            holder.tv_time_long.setText("出勤时长: -");
        }
        if (bean.getString("DownTime").equals("")) {
            holder.tv_start_time.setText("入井时间: -");
        } else {
            holder.tv_start_time.setText("入井时间: " + bean.getString("DownTime"));
        }

        if (bean.getString("UpTime").equals("")) {
            holder.tv_out_time.setText("出井时间: -");
        } else {
            holder.tv_out_time.setText("出井时间: " + bean.getString("UpTime"));
        }

        // Listeners are replaced on every bind, so the captured bean is the current row's record
        // and not one from an earlier use of the recycled view.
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

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * itemCallBack fires from the detail view and nameCallBack from the name view; both receive
     * the bound record.
     */
    static public interface ItemClickListener{
        public void itemCallBack(JSONObject bean);
        public void nameCallBack(JSONObject bean);
    }

    private static class ViewHolder{
        TextView tv_department,tv_detail,tv_name,tv_card_number;
        TextView tv_start_time,tv_out_time,tv_status,tv_time_long;
        TextView tv_duty,tv_type;
    }
}
