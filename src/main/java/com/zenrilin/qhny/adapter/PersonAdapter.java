/*
 * Turns a fastjson array of staff records into detailed list rows. Each row shows the name and
 * unit, department, duty, work type, a coloured status, time elapsed since going down, pass time,
 * entry time and current device location. getView fills each row from one JSON object. It also
 * attaches click handlers that hand that object to the ItemClickListener given to
 * setItemClickListener, so that listener must be set before a row is tapped. Empty text fields are
 * shown as a dash.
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

public class PersonAdapter extends BaseAdapter {

    private Context mContext;
    private JSONArray dataList;

    private ItemClickListener itemClickListener;

    public interface ItemClickListener {
        void nameCallBack(JSONObject jsonObject);

        void itemCallBack(JSONObject jsonObject);
    }

    public PersonAdapter(Context context, JSONArray mDatas) {
        mContext = context;
        this.dataList = mDatas;
    }

    @Override
    public int getCount() {
        return this.dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Replaces the array reference and notifies the list, which then calls getCount and getView
     * again for the visible rows.
     */
    public void setData(JSONArray mDatas) {
        this.dataList = mDatas;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        View view = null;
        final JSONObject bean = this.dataList.getJSONObject(position);
        // Inflating only when convertView is null and caching the views in the tag lets rows
        // scrolled off screen be reused without repeated findViewById calls.
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.adapter_person_list_item, parent, false);
            holder.tv_detail = (TextView) view.findViewById(R.id.tv_detail);
            holder.tv_department = (TextView) view.findViewById(R.id.tv_department);
            holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            holder.tv_sex = (TextView) view.findViewById(R.id.tv_sex);
            holder.tv_start_time = (TextView) view.findViewById(R.id.tv_start_time);
            holder.tv_time_long = (TextView) view.findViewById(R.id.tv_time_long);
            holder.tv_current_position = (TextView) view.findViewById(R.id.tv_current_position);
            holder.tv_status = (TextView) view.findViewById(R.id.tv_status);
            holder.tv_position = (TextView) view.findViewById(R.id.tv_position);
            holder.tv_long = (TextView) view.findViewById(R.id.tv_long);
            holder.tv_work_type = (TextView) view.findViewById(R.id.tv_work_type);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        holder.tv_name.setText(bean.getString("StaffName") + "(" + bean.getString("UnitName") + ")");
        // Empty department, duty and work type values are shown as a dash instead of a blank
        // label.
        if (bean.getString("DepartName").equals("")) {
            holder.tv_department.setText("部门: —");
        } else {
            holder.tv_department.setText("部门: " + bean.getString("DepartName"));
        }
        if (bean.getString("DutyName").equals("")) {
            holder.tv_position.setText("—");
        } else {
            holder.tv_position.setText(bean.getString("DutyName"));
        }
        if (bean.getString("WorkTypeName").equals("")) {
            holder.tv_work_type.setText("—");
        } else {
            holder.tv_work_type.setText(bean.getString("WorkTypeName"));
        }

        // The "正常" (normal) test comes first, so any status text containing it is green; an empty
        // status shows a black dash, and every other text is red.
        if (bean.getString("StatusTxt").contains("正常")) {
            holder.tv_status.setText(bean.getString("StatusTxt"));
            holder.tv_status.setTextColor(mContext.getResources().getColor(R.color.color_font_green));
        } else if (bean.getString("StatusTxt").equals("")) {
            holder.tv_status.setText("—");
            holder.tv_status.setTextColor(mContext.getResources().getColor(R.color.color_font_black));
        } else {
            holder.tv_status.setText(bean.getString("StatusTxt"));
            holder.tv_status.setTextColor(mContext.getResources().getColor(R.color.color_font_red));
        }

        // Both times are cut to whole seconds by integer division before subtracting. With
        // DownTime parsing to 1,000,000 and the clock at 1,061,500, the value passed to
        // longToTime2 is 1061 − 1000 = 61, provided getStringToDate returns milliseconds like
        // System.currentTimeMillis.
        if (bean.getString("DownTime") != null) {
            long timeB = DateUtil.getStringToDate(bean.getString("DownTime")) / 1000;//入井时间
            long timeE = System.currentTimeMillis() / 1000;//当前时间
            holder.tv_long.setText("时长: " + DateUtil.longToTime2(timeE - timeB));
        } else {
            holder.tv_long.setText("时长: —");
        }

        if (!bean.getString("PassTime").equals("")) {
            holder.tv_time_long.setText("经过时间: " + bean.getString("PassTime"));
        } else {
            holder.tv_time_long.setText("经过时间: —");
        }

        // DownTime is shown here as the raw string, while the duration above is computed from its
        // parsed value.
        holder.tv_start_time.setText("入井时间: " + bean.getString("DownTime"));
        holder.tv_current_position.setText("当前位置: (" + bean.getString("DeviceCode") + ")" + bean.getString("DeviceAddress"));

        // Listeners are rebuilt on every call, so a recycled row reports the record it currently
        // shows rather than the one it was first inflated for. The detail view goes to
        // itemCallBack and the name view to nameCallBack.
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
        return view;
    }

    /**
     * Holds the row's text views, looked up once when the row is inflated.
     */
    private static class ViewHolder {
        TextView tv_detail, tv_department, tv_name, tv_sex, tv_start_time,
                tv_time_long, tv_current_position, tv_status, tv_position, tv_long, tv_work_type;

    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
