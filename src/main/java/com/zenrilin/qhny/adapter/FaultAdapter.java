/*
 * Binds a fastjson array to list rows, each showing a name, three durations and three counts.
 * getView recycles rows through a ViewHolder kept in the view tag and stripes backgrounds by
 * position parity. It replaces any empty field with a dash. Duration fields are read as long
 * values and formatted by DateUtil.longToTime, while count fields are shown as the raw strings.
 * setData replaces the array and triggers a redraw.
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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FaultAdapter extends BaseAdapter {

    private Context mContext;
    private com.alibaba.fastjson.JSONArray dataList;
    private ItemClickListener itemClickListener;

    public FaultAdapter(Context mContext, com.alibaba.fastjson.JSONArray dataList) {
        this.mContext = mContext;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the index itself rather than the row's JSON object.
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
        final com.alibaba.fastjson.JSONObject jsonObject = dataList.getJSONObject(position);

        ViewHolder holder;
        View view;
        // Inflation and view lookup happen only when no recycled row is offered; otherwise the
        // cached holder is pulled from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.adapter_fault_list_item, parent, false);
            holder.tv_name = view.findViewById(R.id.tv_name);
            holder.tv_alarm = view.findViewById(R.id.tv_alarm);
            holder.tv_power = view.findViewById(R.id.tv_power);
            holder.tv_fault = view.findViewById(R.id.tv_fault);
            holder.tv_alarm_num = view.findViewById(R.id.tv_alarm_num);
            holder.tv_power_num = view.findViewById(R.id.tv_power_num);
            holder.tv_fault_num = view.findViewById(R.id.tv_fault_num);
            holder.ll_content = view.findViewById(R.id.ll_content);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // Even positions get white and odd positions gray, so rows alternate, e.g. position 3 is
        // gray. Both branches set a colour because a recycled view keeps whatever background its
        // previous row had.
        if (position % 2 == 0) {
            holder.ll_content.setBackgroundColor(mContext.getResources().getColor(R.color.color_white));
        } else {
            holder.ll_content.setBackgroundColor(mContext.getResources().getColor(R.color.color_bg_gray));
        }

        holder.tv_name.setText(jsonObject.getString("Name"));
        // Exactly two name values are drawn in blue and every other name in black; the black
        // branch is needed for the same recycling reason as the background.
        if(jsonObject.getString("Name").equals("模拟量")||jsonObject.getString("Name").equals("离散量")){
            holder.tv_name.setTextColor(mContext.getResources().getColor(R.color.color_font_blue));
        }else{
            holder.tv_name.setTextColor(mContext.getResources().getColor(R.color.color_font_black));
        }
        // An empty string shows a dash; otherwise the field is read again as a long and passed to
        // DateUtil.longToTime, which decides the output format.
        if(jsonObject.getString("AlarmSecond").equals("")){
            holder.tv_alarm.setText("—");
        }else{
            holder.tv_alarm.setText(DateUtil.longToTime(jsonObject.getLongValue("AlarmSecond")));
        }
        // The cut duration follows the same empty-or-format rule as the alarm duration.
        if(jsonObject.getString("CutSecond").equals("")){
            holder.tv_power.setText("—");
        }else{
            holder.tv_power.setText(DateUtil.longToTime(jsonObject.getLongValue("CutSecond")));
        }
        if(jsonObject.getString("FaultSecond").equals("")){
            holder.tv_fault.setText("—");
        }else{
            holder.tv_fault.setText(DateUtil.longToTime(jsonObject.getLongValue("FaultSecond")));
        }
        // Counts are shown exactly as the string received, with a dash only when the string is
        // empty.
        if(jsonObject.getString("AlarmCount").equals("")){
            holder.tv_alarm_num.setText("—");
        }else{
            holder.tv_alarm_num.setText(jsonObject.getString("AlarmCount"));
        }
        if(jsonObject.getString("CutCount").equals("")){
            holder.tv_power_num.setText("—");
        }else{
            holder.tv_power_num.setText(jsonObject.getString("CutCount"));
        }
        if(jsonObject.getString("FaultCount").equals("")){
            holder.tv_fault_num.setText("—");
        }else{
            holder.tv_fault_num.setText(jsonObject.getString("FaultCount"));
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
     * True only when the whole string is an optional sign, digits, and an optional dot followed by
     * more digits, e.g. "-12.5" and "7" match while "12." and ".5" do not.
     */
    private boolean isDigital(String str) {
        Pattern pattern = Pattern.compile("^[-+]?[0-9]+(\\.[0-9]+)?$");
        Matcher matcher = pattern.matcher(str);
        if (matcher.matches()) {
            return true;
        } else {
            return false;
        }
    }

}
