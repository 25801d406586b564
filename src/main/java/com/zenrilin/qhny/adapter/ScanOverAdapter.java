/*
 * Fills one list row per JSON object with an episode: two counts, start and end times, and the
 * time between them. getView reuses recycled rows through the tagged ViewHolder, shows "—" for
 * empty times, and computes the duration by parsing both time strings with DateUtil. When ETime is
 * empty it returns before any parsing. setData replaces the backing array and triggers a redraw.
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

public class ScanOverAdapter extends BaseAdapter {
    private JSONArray dataList;
    private Context mContext;
    private ItemClickListener itemClickListener;

    public ScanOverAdapter(Context context, JSONArray itemList) {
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
        this.dataList = itemList;
        // Keeps the caller's array by reference; the redraw then reads the new rows.
        notifyDataSetChanged();//刷新适配器
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        final JSONObject jsonObject = dataList.getJSONObject(position);

        // The tagged ViewHolder lets a recycled row skip the view lookups.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_scan_over_list_item, parent, false);
            holder.tv_time_long = convertView.findViewById(R.id.tv_time_long);
            holder.tv_start_time = convertView.findViewById(R.id.tv_start_time);
            holder.tv_end_time = convertView.findViewById(R.id.tv_end_time);
            holder.tv_number = convertView.findViewById(R.id.tv_number);
            holder.tv_max_number = convertView.findViewById(R.id.tv_max_number);
            holder.tv_real_number = convertView.findViewById(R.id.tv_real_number);
            holder.ll_content = convertView.findViewById(R.id.ll_content);
            convertView.setTag(holder);
        }
        // position + 1 is summed as ints first, so position 4 shows "5、".
        holder.tv_number.setText(position + 1 + "、");
        // tv_max_number gets MaxCount and tv_real_number gets LimitCount, both as raw strings.
        holder.tv_max_number.setText(jsonObject.getString("MaxCount"));
        holder.tv_real_number.setText(jsonObject.getString("LimitCount"));
        // Only an exactly empty string gets the dash; other text is shown after the label.
        if (jsonObject.getString("ETime").equals("")) {
            holder.tv_end_time.setText("结束时间: —");
        } else {
            holder.tv_end_time.setText("结束时间: " + jsonObject.getString("ETime"));
        }
        if (jsonObject.getString("STime").equals("")) {
            holder.tv_start_time.setText("开始时间: —");
        } else {
            holder.tv_start_time.setText("开始时间: " + jsonObject.getString("STime"));
        }
        // Parsing is skipped when ETime is empty, and the duration shows "—". An empty STime is
        // still parsed, so the duration then depends on how getStringToDate treats empty input.
        if (jsonObject.getString("ETime").equals("")) {
            // The duration label is set before returning because a recycled row would otherwise
            // keep the previous row's duration.
            holder.tv_time_long.setText("时长: —");
            return convertView;
        }
        long s = DateUtil.getStringToDate(jsonObject.getString("STime"));
        long e = DateUtil.getStringToDate(jsonObject.getString("ETime"));
        // If ETime parses earlier than STime, the difference is negative and is passed on
        // unchanged.
        long diff = e - s;

        // The difference is divided by 1000 with integer division before formatting, so 5400999
        // becomes 5400.
        holder.tv_time_long.setText("时长: " + DateUtil.longToTime3(diff / 1000));

        return convertView;
    }

    private static class ViewHolder {
        TextView tv_time_long;
        TextView tv_start_time;
        TextView tv_end_time;

        TextView tv_number;
        TextView tv_max_number;
        TextView tv_real_number;
        LinearLayout ll_content;
    }

    public interface ItemClickListener {                // 接口
        void clickCallBack(int pos);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Rounds half up to two decimals with the default locale's symbols: 2.125 gives "2.13", 7
     * gives "7.00".
     */
    public String formatNumber(double number) {
        DecimalFormat df = new DecimalFormat("0.00");//格式化小数
        df.setRoundingMode(RoundingMode.HALF_UP);  // 四舍五入
        return df.format(number);//返回的是String类型的
    }

    /**
     * Matches an optional sign, digits and an optional fraction with at least one digit: "10" and
     * "-1.5" match, "1e3" does not.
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
