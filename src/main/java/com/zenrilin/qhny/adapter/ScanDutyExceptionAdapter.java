/*
 * Fills one list row per JSON object in dataList with a daily attendance summary: date, leader and
 * team counts, overtime and overload counts, total attendance and average time. getView reads the
 * row's object by position, reuses a recycled row through the ViewHolder kept in its tag, and
 * writes every value as labeled text. setData swaps the whole array and asks the list to redraw.
 * formatNumber and isDigital are helpers that getView does not call.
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
import java.util.regex.Pattern;

public class ScanDutyExceptionAdapter extends BaseAdapter {
    private JSONArray dataList;
    private Context mContext;
    private ItemClickListener itemClickListener;

    public ScanDutyExceptionAdapter(Context context, JSONArray itemList) {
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
        // Keeps the caller's array by reference; notifyDataSetChanged makes the list call getView
        // again for the new rows.
        this.dataList = itemList;
        notifyDataSetChanged();//刷新适配器
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        final JSONObject jsonObject = dataList.getJSONObject(position);

        // A recycled row already carries its ViewHolder in its tag, so the findViewById lookups
        // run only once per inflated row.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_scan_duty_exception_list_item, parent, false);
            holder.tv_time_long = convertView.findViewById(R.id.tv_time_long);
            holder.tv_duty_time = convertView.findViewById(R.id.tv_duty_time);
            holder.tv_average_time = convertView.findViewById(R.id.tv_average_time);
            holder.tv_number = convertView.findViewById(R.id.tv_number);
            holder.tv_leader = convertView.findViewById(R.id.tv_leader);
            holder.tv_team = convertView.findViewById(R.id.tv_team);
            holder.tv_date = convertView.findViewById(R.id.tv_date);
            holder.tv_over_times = convertView.findViewById(R.id.tv_over_times);
            holder.tv_over_load = convertView.findViewById(R.id.tv_over_load);
            holder.ll_content = convertView.findViewById(R.id.ll_content);
            convertView.setTag(holder);
        }
        // position + 1 is added as ints before the text is joined, so position 0 shows "1、".
        holder.tv_number.setText(position + 1 + "、");
        // Keeps the first ten characters, so a value shaped "yyyy-MM-dd HH:mm:ss" shows as
        // "yyyy-MM-dd"; a value shorter than ten characters throws
        // StringIndexOutOfBoundsException.
        holder.tv_date.setText(jsonObject.getString("StaDate").substring(0, 10));
        holder.tv_leader.setText("矿领导带班: " + jsonObject.getString("LeaderTime"));
        holder.tv_team.setText("队干跟班: " + jsonObject.getString("CaptainTime"));
        holder.tv_over_times.setText("超时人次: " + jsonObject.getString("OverTimeTime"));
        holder.tv_over_load.setText("超员次数: " + jsonObject.getString("OverManTime"));
        holder.tv_duty_time.setText("出勤人次: " + jsonObject.getString("TotalTime"));
        // getLongValue gives 0 when the key is missing, so the average is then formatted from 0.
        holder.tv_average_time.setText("平均入井时长: " + DateUtil.longToTime3(jsonObject.getLongValue("AvgWellTime")));
        return convertView;
    }

    private static class ViewHolder {
        TextView tv_average_time;
        TextView tv_time_long;
        TextView tv_date;
        TextView tv_number;
        TextView tv_leader;
        TextView tv_team;
        TextView tv_over_times;
        TextView tv_over_load;
        TextView tv_duty_time;
        LinearLayout ll_content;
    }

    public interface ItemClickListener {                // 接口
        void clickCallBack(int pos);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Rounds half up to two decimals using the default locale's symbols: 2.125 gives "2.13" and 3
     * gives "3.00".
     */
    public String formatNumber(double number) {
        DecimalFormat df = new DecimalFormat("0.00");//格式化小数
        df.setRoundingMode(RoundingMode.HALF_UP);  // 四舍五入
        return df.format(number);//返回的是String类型的
    }

    /**
     * Accepts an optional sign, digits and an optional fraction with at least one digit: "-12.5"
     * matches, while "12.", ".5" and "1e3" do not.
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
