/*
 * Lists one row per JSON object with a subsystem name and four measures: a difference count, a
 * time length and two further counts. getView reuses recycled rows through the tagged ViewHolder,
 * writes each value or "—", and turns the text red when the parsed value is above zero. Each row
 * captures its layout's text colors when it is inflated and restores them for zero or empty
 * values, so a recycled row does not keep red from an earlier position. setData replaces the array
 * and triggers a redraw.
 */
package com.zenrilin.qhny.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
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

public class ScanUploadAdapter extends BaseAdapter {
    private JSONArray dataList;
    private Context mContext;
    private ItemClickListener itemClickListener;

    public ScanUploadAdapter(Context context, JSONArray itemList) {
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
        // Keeps the caller's array by reference; notifyDataSetChanged makes the list rebuild its
        // visible rows.
        notifyDataSetChanged();//刷新适配器
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        final JSONObject jsonObject = dataList.getJSONObject(position);

        // A recycled row already holds its ViewHolder, including the saved colors, in its tag.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_scan_upload_list_item, parent, false);
            holder.tv_time_long = convertView.findViewById(R.id.tv_time_long);
            holder.tv_device_number = convertView.findViewById(R.id.tv_device_number);
            holder.tv_min = convertView.findViewById(R.id.tv_min);
            holder.tv_times = convertView.findViewById(R.id.tv_times);
            holder.tv_hour = convertView.findViewById(R.id.tv_hour);
            holder.ll_content = convertView.findViewById(R.id.ll_content);
            // The colors are read right after inflation, before any setTextColor call, so they
            // hold the layout's colors and not a red left by an earlier row.
            holder.color_times = holder.tv_times.getTextColors();
            holder.color_time_long = holder.tv_time_long.getTextColors();
            holder.color_min = holder.tv_min.getTextColors();
            holder.color_hour = holder.tv_hour.getTextColors();
            convertView.setTag(holder);
        }
        // position + 1 is summed before joining: position 2 with SubSystemName "X" shows "3、X".
        holder.tv_device_number.setText(position + 1 + "、" + jsonObject.getString("SubSystemName"));
        // Only an exactly empty string gets the dash; other text is shown as read.
        if (jsonObject.getString("DiffCount").equals("")) {
            holder.tv_times.setText("—");
        } else {
            holder.tv_times.setText(jsonObject.getString("DiffCount"));
        }
        // Red is set only when the parsed count is above 0. Otherwise the layout color is restored.
        if (jsonObject.getIntValue("DiffCount") > 0) {
            holder.tv_times.setTextColor(mContext.getResources().getColor(R.color.color_font_red));
        } else {
            holder.tv_times.setTextColor(holder.color_times);
        }
        // TimeLong has no empty check; getLongValue gives 0 for a missing or empty value, which is
        // then formatted and left in the layout color.
        holder.tv_time_long.setText(DateUtil.longToTime3(jsonObject.getLongValue("TimeLong")));
        if (jsonObject.getLongValue("TimeLong") > 0) {
            holder.tv_time_long.setTextColor(mContext.getResources().getColor(R.color.color_font_red));
        } else {
            holder.tv_time_long.setTextColor(holder.color_time_long);
        }
        if (jsonObject.getString("Count20M").equals("")) {
            holder.tv_min.setText("—");
        } else {
            holder.tv_min.setText(jsonObject.getString("Count20M"));
        }
        // Count20M and Count8H repeat the DiffCount steps: dash or raw text, then red only above
        // zero.
        if (jsonObject.getIntValue("Count20M") > 0) {
            holder.tv_min.setTextColor(mContext.getResources().getColor(R.color.color_font_red));
        } else {
            holder.tv_min.setTextColor(holder.color_min);
        }
        if (jsonObject.getString("Count8H").equals("")) {
            holder.tv_hour.setText("—");
        } else {
            holder.tv_hour.setText(jsonObject.getString("Count8H"));
        }
        if (jsonObject.getIntValue("Count8H") > 0) {
            holder.tv_hour.setTextColor(mContext.getResources().getColor(R.color.color_font_red));
        } else {
            holder.tv_hour.setTextColor(holder.color_hour);
        }

        return convertView;
    }

    private static class ViewHolder {
        TextView tv_device_number;
        TextView tv_times;
        TextView tv_time_long;
        TextView tv_min;
        TextView tv_hour;
        LinearLayout ll_content;
        /**
         * These hold the layout's colors for the four value views and are what the non-red
         * branches restore.
         */
        ColorStateList color_times;
        ColorStateList color_time_long;
        ColorStateList color_min;
        ColorStateList color_hour;
    }

    public interface ItemClickListener {                // 接口
        void clickCallBack(int pos);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Rounds half up to two decimals with the default locale's symbols: 2.125 gives "2.13", 0.5
     * gives "0.50".
     */
    public String formatNumber(double number) {
        DecimalFormat df = new DecimalFormat("0.00");//格式化小数
        df.setRoundingMode(RoundingMode.HALF_UP);  // 四舍五入
        return df.format(number);//返回的是String类型的
    }

    /**
     * Matches an optional sign, digits and an optional fraction with at least one digit: "42" and
     * "+0.75" match, ".75" and "4." do not.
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
