/*
 * Shows one row per JSON object: a name plus three pairs of values, the alarm, cut and fault
 * durations and their counts. getView reuses recycled rows through the tagged ViewHolder, writes
 * each duration through DateUtil.longToTime3, or "—" when its string is empty, and colors each
 * duration together with its count. Because rows are recycled, each color test sets a color in
 * both branches, so one row's color does not carry into the next. setData replaces the array and
 * triggers a redraw.
 */
package com.zenrilin.qhny.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenrilin.qhny.R;
import com.zenrilin.qhny.util.DateUtil;

import java.util.regex.Pattern;

public class ScanExceptionAdapter extends BaseAdapter {
    private JSONArray dataList;
    private Context mContext;
    private ItemClickListener itemClickListener;

    public ScanExceptionAdapter(Context context, JSONArray itemList) {
        this.mContext = context;
        this.dataList = itemList;
    }

    @Override
    public int getCount() {
        // The row count is the array size, so an empty array shows no rows.
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the row's JSON object.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setData(JSONArray itemList) {
        // Keeps the caller's array by reference; notifyDataSetChanged makes the list rebuild its
        // visible rows.
        this.dataList = itemList;
        notifyDataSetChanged();//刷新适配器
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        final JSONObject jsonObject = dataList.getJSONObject(position);

        // A recycled row brings its ViewHolder in the tag, so the view lookups happen only when a
        // row is first inflated.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_scan_exception_list_item, parent, false);
            holder.tv_name = convertView.findViewById(R.id.tv_name);
            holder.tv_alarm = convertView.findViewById(R.id.tv_alarm);
            holder.tv_power = convertView.findViewById(R.id.tv_power);
            holder.tv_fault = convertView.findViewById(R.id.tv_fault);
            holder.tv_alarm_num = convertView.findViewById(R.id.tv_alarm_num);
            holder.tv_power_num = convertView.findViewById(R.id.tv_power_num);
            holder.tv_fault_num = convertView.findViewById(R.id.tv_fault_num);
            holder.ll_content = convertView.findViewById(R.id.ll_content);
            convertView.setTag(holder);
        }
        holder.tv_name.setText(jsonObject.getString("Name"));
        // Only an exactly empty string gets the dash; any other text is parsed by getLongValue and
        // formatted.
        if (jsonObject.getString("AlarmTotalSecond").equals("")) {
            holder.tv_alarm.setText("—");
        } else {
            holder.tv_alarm.setText(DateUtil.longToTime3(jsonObject.getLongValue("AlarmTotalSecond")));
        }
        // The color test parses the same field again; an empty string parses to 0 and so takes the
        // gray color, matching the dash shown above.
        if (jsonObject.getLongValue("AlarmTotalSecond") > 0) {
            holder.tv_alarm.setTextColor(mContext.getResources().getColor(R.color.color_level_2));
            // The count label takes its color from the seconds value, not from AlarmTotalCount, so
            // a count above zero with zero seconds still shows gray.
            holder.tv_alarm_num.setTextColor(mContext.getResources().getColor(R.color.color_level_2));
        } else {
            holder.tv_alarm.setTextColor(mContext.getResources().getColor(R.color.color_font_gray_light_2));
            holder.tv_alarm_num.setTextColor(mContext.getResources().getColor(R.color.color_font_gray_light_2));
        }
        // The cut and fault fields repeat the alarm steps: dash or formatted duration, then a
        // color chosen by the seconds value.
        if (jsonObject.getString("CutTotalSecond").equals("")) {
            holder.tv_power.setText("—");
        } else {
            holder.tv_power.setText(DateUtil.longToTime3(jsonObject.getLongValue("CutTotalSecond")));
        }
        if (jsonObject.getLongValue("CutTotalSecond") > 0) {
            holder.tv_power.setTextColor(mContext.getResources().getColor(R.color.color_level_2));
            holder.tv_power_num.setTextColor(mContext.getResources().getColor(R.color.color_level_2));
        } else {
            holder.tv_power.setTextColor(mContext.getResources().getColor(R.color.color_font_gray_light_2));
            holder.tv_power_num.setTextColor(mContext.getResources().getColor(R.color.color_font_gray_light_2));
        }
        if (jsonObject.getString("FaultTotalSecond").equals("")) {
            holder.tv_fault.setText("—");
        } else {
            holder.tv_fault.setText(DateUtil.longToTime3(jsonObject.getLongValue("FaultTotalSecond")));
        }
        if (jsonObject.getLongValue("FaultTotalSecond") > 0) {
            holder.tv_fault.setTextColor(mContext.getResources().getColor(R.color.color_level_2));
            holder.tv_fault_num.setTextColor(mContext.getResources().getColor(R.color.color_level_2));
        } else {
            holder.tv_fault.setTextColor(mContext.getResources().getColor(R.color.color_font_gray_light_2));
            holder.tv_fault_num.setTextColor(mContext.getResources().getColor(R.color.color_font_gray_light_2));
        }
        // Counts are shown as the raw strings; only an exactly empty string becomes "—".
        if (jsonObject.getString("AlarmTotalCount").equals("")) {
            holder.tv_alarm_num.setText("—");
        } else {
            holder.tv_alarm_num.setText(jsonObject.getString("AlarmTotalCount"));
        }
        if (jsonObject.getString("CutTotalCount").equals("")) {
            holder.tv_power_num.setText("—");
        } else {
            holder.tv_power_num.setText(jsonObject.getString("CutTotalCount"));
        }
        if (jsonObject.getString("FaultTotalCount").equals("")) {
            holder.tv_fault_num.setText("—");
        } else {
            holder.tv_fault_num.setText(jsonObject.getString("FaultTotalCount"));
        }

        return convertView;
    }

    private static class ViewHolder {
        TextView tv_name;
        TextView tv_alarm;
        TextView tv_power;
        TextView tv_fault;

        TextView tv_alarm_num;
        TextView tv_power_num;
        TextView tv_fault_num;
        LinearLayout ll_content;
    }

    /**
     * Each callback receives a row position.
     */
    public interface ItemClickListener {                // 接口
        void numberCallBack(int pos);
        void propertyCallBack(int pos);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    /**
     * Matches an optional sign, digits and an optional fraction with at least one digit: "+3" and
     * "-0.25" match, "3." and "" do not.
     */
    private boolean isDigital(String value) {
        Pattern pattern = Pattern.compile("^[-+]?[0-9]+(\\.[0-9]+)?$");
        if (pattern.matcher(value).matches()) {
            return true;
        } else {
            return false;
        }
    }
}
