/*
 * Binds a JSONArray of exception records to rows of labelled text fields plus a chart button. Each
 * record's string fields become "label: value" lines, with "-" shown when a field is null or
 * empty, and IsDebug decides the status suffix and color. The row background alternates by
 * position, TypeId chooses between two chart captions, and tapping the chart reports the row
 * position to the listener set with setItemClickListener. Two helpers format a number to two
 * decimals and test whether a string is a plain decimal number.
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

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MonthExceptionAdapter extends BaseAdapter {
    private Context mContext;
    private JSONArray dataList;
    private ItemClickListener itemClickListener;

    public MonthExceptionAdapter(Context context, JSONArray dataList) {
        this.mContext = context;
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

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setData(JSONArray dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The record is fetched by position from the current array, which setData can replace.
        final JSONObject jsonObject = dataList.getJSONObject(position);
        ViewHolder holder;
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_month_exception_list_item, parent, false);

            holder.tv_last_time = (TextView) convertView.findViewById(R.id.tv_last_time);
            holder.tv_start_time = (TextView) convertView.findViewById(R.id.tv_start_time);
            holder.tv_device_number = (TextView) convertView.findViewById(R.id.tv_device_number);
            holder.tv_device_status = (TextView) convertView.findViewById(R.id.tv_device_status);
            holder.tv_max_value = (TextView) convertView.findViewById(R.id.tv_max_value);
            holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
            holder.tv_end_time = (TextView)convertView.findViewById(R.id.tv_end_time);
            holder.ll_content = (LinearLayout) convertView.findViewById(R.id.ll_content);
            holder.ll_chart = (LinearLayout) convertView.findViewById(R.id.ll_chart);
            holder.tv_chart = (TextView) convertView.findViewById(R.id.tv_chart);
            holder.tv_reason = (TextView) convertView.findViewById(R.id.tv_reason);
            holder.tv_measure = (TextView) convertView.findViewById(R.id.tv_measure);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Even positions are white and odd ones gray, so rows 0, 1 and 2 get white, gray and
        // white. Both branches set a color, so a recycled view never keeps the previous shade.
        if (position % 2 == 0) {
            holder.ll_content.setBackgroundColor(mContext.getResources().getColor(R.color.color_white));
        } else {
            holder.ll_content.setBackgroundColor(mContext.getResources().getColor(R.color.color_bg_gray));
        }
        String statusId = jsonObject.getString("StatusId");
        if (statusId.equals("1")) {
            holder.tv_device_status.setTextColor(mContext.getResources().getColor(R.color.color_level_0));
        }else if(statusId.equals("2")){
            holder.tv_device_status.setTextColor(mContext.getResources().getColor(R.color.color_level_1));
        }else if(statusId.equals("20") || statusId.equals("3") || statusId.equals("4") || statusId.equals("5") || statusId.equals("23") || statusId.equals("31")){
            holder.tv_device_status.setTextColor(mContext.getResources().getColor(R.color.color_level_2));
        }else{
            holder.tv_device_status.setTextColor(mContext.getResources().getColor(R.color.color_level_2));
        }
        // Builds the device line as unit name, a dash, the device code in parentheses, then the
        // address with no separator before it. Java string concatenation prints a missing field as
        // "null".
        holder.tv_device_number.setText(jsonObject.getString("UnitName")+"-"+"("+jsonObject.getString("DeviceCode")+")"+jsonObject.getString("DeviceAddress"));
        // IsDebug "1" adds the calibration suffix in level 0 color, and "2" adds the
        // suspected-calibration suffix in level 1 color. Any other value shows the bare status
        // name in level 2 color. IsDebug must be present, since equals is called on it directly.
        if (jsonObject.getString("IsDebug").equals("1")){
            holder.tv_device_status.setText(jsonObject.getString("StatusName")+"(调校)");
            holder.tv_device_status.setTextColor(mContext.getResources().getColor(R.color.color_level_0));
        }else if(jsonObject.getString("IsDebug").equals("2")){
            holder.tv_device_status.setText(jsonObject.getString("StatusName")+"(疑似调校)");
            holder.tv_device_status.setTextColor(mContext.getResources().getColor(R.color.color_level_1));
        }else {
            holder.tv_device_status.setText(jsonObject.getString("StatusName"));
            holder.tv_device_status.setTextColor(mContext.getResources().getColor(R.color.color_level_2));
        }
        //设备类型
        if(jsonObject.getString("DeviceTypeName") != null && !jsonObject.getString("DeviceTypeName").isEmpty()){
            holder.tv_type.setText("类型"+": "+ jsonObject.getString("DeviceTypeName"));
        }else{
            holder.tv_type.setText("类型"+": "+ "-");
        }

        //异常示值
        if(jsonObject.getString("MaxValue") != null && !jsonObject.getString("MaxValue").isEmpty()){
            holder.tv_max_value.setText("最大值"+": "+ jsonObject.getString("MaxValue"));
        }else{
            holder.tv_max_value.setText("最大值"+": "+ "-");
        }

        //开始时间
        if(jsonObject.getString("STime") != null && !jsonObject.getString("STime").isEmpty()){
            holder.tv_start_time.setText("开始时间"+": "+ jsonObject.getString("STime"));
        }else{
            holder.tv_start_time.setText("开始时间"+": "+ "-");
        }

        //结束时间
        if(jsonObject.getString("ETime") != null){
            if(!jsonObject.getString("ETime").isEmpty()){
                holder.tv_end_time.setText("结束时间"+": "+ jsonObject.getString("ETime"));
            }else{
                holder.tv_end_time.setText("结束时间"+": "+ "-");
            }
        }else{
            holder.tv_end_time.setText("结束时间"+": "+ "-");
        }

        //持续时间
        if(jsonObject.getString("AlarmLong") == null){
            holder.tv_last_time.setText("时长"+": "+ "-");
        }else if(!jsonObject.getString("AlarmLong").isEmpty()){
            holder.tv_last_time.setText("时长"+": "+ DateUtil.longToTime2(jsonObject.getLong("AlarmLong")));
        }else{
            holder.tv_last_time.setText("时长"+": "+ "-");
        }

        //异常原因
        if(jsonObject.getString("CauseText") != null && !jsonObject.getString("CauseText").isEmpty()){
            holder.tv_reason.setText("异常原因"+": "+ jsonObject.getString("CauseText"));
        }else{
            holder.tv_reason.setText("异常原因"+": "+ "-");
        }

        //处理措施
        if(jsonObject.getString("MeasureText") != null && !jsonObject.getString("MeasureText").isEmpty()){
            holder.tv_measure.setText("处理措施"+": "+ jsonObject.getString("MeasureText"));
        }else{
            holder.tv_measure.setText("处理措施"+": "+ "-");
        }

        boolean judge = false;//如果judge 是true 代表的是数字量
        // A record counts as a digital quantity when TypeId starts with "1". For example, "12"
        // gives the curve chart caption, while "21" or a missing TypeId gives the status chart
        // caption.
        if(jsonObject.getString("TypeId") != null){
            if(jsonObject.getString("TypeId").startsWith("1")){
                judge = true;
            }
        }

        if(judge){//数字量
            holder.tv_chart.setText("曲线图");
        }else{//非数字量
            holder.tv_chart.setText("状态图");
        }

        // A new click listener is attached on every bind so it captures this row's position. The
        // listener field is read at click time, so it must be set before the first tap.
        holder.ll_chart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.clickCallBack(position);

            }
        });
        return convertView;
    }

    /**
     * Caches the row's views so findViewById runs only when a row is first inflated.
     */
    private static class ViewHolder {
        TextView tv_device_number;
        TextView tv_last_time;
        TextView tv_device_status;
        TextView tv_type;
        TextView tv_max_value;
        TextView tv_start_time;
        LinearLayout ll_chart;
        TextView tv_chart;
        LinearLayout ll_content;
        TextView tv_reason;
        TextView tv_measure;
        TextView tv_end_time;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;

    }

    public interface ItemClickListener {
        void clickCallBack( int position);
    }

    /**
     * 保留两位小数
     */
    public String formatNumber(double v) {
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        return decimalFormat.format(v);
    }
    /**
     * 判断是否是数字
     */
    private boolean isDigital(String value) {
        // Accepts an optional sign, one or more digits and an optional fraction with at least one
        // digit. For example, "-3.5" and "+7" match, while ".5" and "3." do not.
        boolean isNumber = false;
        Pattern p = Pattern.compile("^[-+]?[0-9]+(\\.[0-9]+)?$");
        Matcher m = p.matcher(value);
        if (m.matches()) {
            isNumber = true;
        }
        return isNumber;
    }
}
