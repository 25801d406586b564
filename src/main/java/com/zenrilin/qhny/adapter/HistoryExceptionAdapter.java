/*
 * Lists device exception history from a fastjson JSONArray, one row per JSONObject. Each row shows
 * unit, device code and address, a status with colour, type, maximum value, start and end times, a
 * duration and a chart link. getView inflates or reuses the row view through a ViewHolder tag and
 * fills every field. It installs a click handler on ll_chart that reports the row position through
 * ItemClickListener, so setItemClickListener must be called before any chart link can be tapped.
 * setData replaces the array and notifies the list to rebind.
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

public class HistoryExceptionAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * 数据源
     */
    private JSONArray dataList;
    /**
     * Called from the chart link's click handler with the row position; it is invoked without a
     * null check.
     */
    private ItemClickListener itemClickListener;

    public interface ItemClickListener {
        void clickCallBack(int position);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public HistoryExceptionAdapter(Context context, JSONArray dataList) {
        super();
        this.mContext = context;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public void setData(JSONArray alarm) {
        this.dataList = alarm;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Read first so fresh and recycled rows both bind to the record at this position.
        JSONObject jsonObject = dataList.getJSONObject(position);
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.adapter_history_exception_list_item,
                    viewGroup, false);
            holder.tv_last_time = (TextView) view.findViewById(R.id.tv_last_time);
            holder.tv_start_time = (TextView) view.findViewById(R.id.tv_start_time);
            holder.tv_device_number = view.findViewById(R.id.tv_device_number);
            holder.tv_device_status = view.findViewById(R.id.tv_device_status);
            holder.tv_max_value = view.findViewById(R.id.tv_max_value);
            holder.tv_type = view.findViewById(R.id.tv_type);
            holder.tv_end_time = view.findViewById(R.id.tv_end_time);
            holder.ll_content = view.findViewById(R.id.ll_content);
            holder.ll_chart = view.findViewById(R.id.ll_chart);
            holder.tv_chart = view.findViewById(R.id.tv_chart);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Even positions are white and odd positions gray; both branches are needed because views
        // are recycled.
        if (position % 2 == 0) {
            holder.ll_content.setBackgroundColor(this.mContext.getResources().getColor(R.color.color_white));
        } else {
            holder.ll_content.setBackgroundColor(this.mContext.getResources().getColor(R.color.color_bg_gray));
        }
        // StatusId must be present, since equals is called on it directly.
        String statusId = jsonObject.getString("StatusId");
        if (statusId.equals("1")) {
            holder.tv_device_status.setTextColor(mContext.getResources().getColor(R.color.color_level_0));

        } else if (statusId.equals("2")) {
            holder.tv_device_status.setTextColor(mContext.getResources().getColor(R.color.color_level_1));

        } else if (statusId.equals("3") || statusId.equals("4") || statusId.equals("5") ||
                statusId.equals("20") || statusId.equals("23") || statusId.equals("31")) {
            holder.tv_device_status.setTextColor(mContext.getResources().getColor(R.color.color_level_2));

        } else {
            holder.tv_device_status.setTextColor(mContext.getResources().getColor(R.color.color_level_2));

        }

        // Produces text such as "A(01)B" from unit name A, device code 01 and address B.
        holder.tv_device_number.setText(jsonObject.getString("UnitName") + "(" + jsonObject.getString("DeviceCode") + ")" + jsonObject.getString("DeviceAddress"));
        // IsDebug decides the final text and colour. "1" appends the calibration mark in
        // color_level_0, "2" appends the suspected-calibration mark in color_level_1, and any
        // other value shows StatusName alone in color_level_2. IsDebug must be present.
        if (jsonObject.getString("IsDebug").equals("1")) {
            holder.tv_device_status.setText(jsonObject.getString("StatusName") + "(调校)");
            holder.tv_device_status.setTextColor(mContext.getResources().getColor(R.color.color_level_0));

        } else if (jsonObject.getString("IsDebug").equals("2")) {
            holder.tv_device_status.setText(jsonObject.getString("StatusName") + "(疑似调校)");
            holder.tv_device_status.setTextColor(mContext.getResources().getColor(R.color.color_level_1));
        } else {
            holder.tv_device_status.setText(jsonObject.getString("StatusName"));
            holder.tv_device_status.setTextColor(mContext.getResources().getColor(R.color.color_level_2));
        }

        // DeviceTypeName, MaxValue and STime are compared without a null check, so each must
        // exist; an empty value shows an em dash.
        if (jsonObject.getString("DeviceTypeName").equals("")) {
            holder.tv_type.setText("类型: —");
        } else {
            holder.tv_type.setText("类型: " + jsonObject.getString("DeviceTypeName"));
        }
        if (jsonObject.getString("MaxValue").equals("")) {
            holder.tv_max_value.setText("最大值: —");
        } else {
            holder.tv_max_value.setText("最大值: " + jsonObject.getString("MaxValue"));
        }

        if (jsonObject.getString("STime").equals("")) {
            holder.tv_start_time.setText("开始时间: —");
        } else {
            holder.tv_start_time.setText("开始时间: " + jsonObject.getString("STime"));
        }
        // ETime, unlike STime, may be absent: both null and empty show an em dash.
        if (jsonObject.getString("ETime") != null) {
            if (!jsonObject.getString("ETime").equals("")) {
                holder.tv_end_time.setText("结束时间: " + jsonObject.getString("ETime"));
            } else {
                holder.tv_end_time.setText("结束时间: —");
            }
        } else {
            holder.tv_end_time.setText("结束时间: —");
        }


        // AlarmLong shows an em dash when absent or empty. Otherwise its long value is passed to
        // DateUtil.longToTime2 for display.
        if (jsonObject.getString("AlarmLong") == null) {
            holder.tv_last_time.setText("时长: —");
        } else {
            if (!jsonObject.getString("AlarmLong").equals("")) {
                holder.tv_last_time.setText("时长: " + DateUtil.longToTime2(jsonObject.getLong("AlarmLong")));
            } else {
                holder.tv_last_time.setText("时长: —");

            }
        }
        // The check is on the first character only: "1" and "12" count, while "21" and an absent
        // TypeId leave the flag false.
        boolean IsPressureMeter = false;
        //TypeId以1开头时显示曲线图,否则显示状态图
        if (jsonObject.getString("TypeId") != null) {
            if (jsonObject.getString("TypeId").startsWith("1")) {
                IsPressureMeter = true;
            }
        }
        if (IsPressureMeter) {
            holder.tv_chart.setText("曲线图");
        } else {
            holder.tv_chart.setText("状态图");
        }
        // A new handler is set on each bind, replacing the one left on a recycled row, so a tap
        // reports the position captured for this bind.
        holder.ll_chart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.clickCallBack(position);
            }
        });

        return view;
    }


    /**
     * Holds the child views of one inflated row; ll_chart is the tappable chart link and tv_chart
     * its label.
     */
    private static class ViewHolder {
        private TextView tv_last_time;
        private TextView tv_start_time;
        private TextView tv_device_status;
        private TextView tv_device_number;
        private TextView tv_type;
        private TextView tv_max_value;
        private TextView tv_end_time;
        private LinearLayout ll_content, ll_chart;
        private TextView tv_chart;
    }

    /**
     * Two decimals, half-up rounding: 2.5 gives "2.50".
     */
    public String formatNumber(double number) {
        DecimalFormat df = new DecimalFormat("0.00");// 设置保留位数
        df.setRoundingMode(RoundingMode.HALF_UP);
        return df.format(number);
    }

    /**
     * Accepts "-4" or "4.25", rejects "4." and "".
     */
    private boolean isDigital(String target) {
        Pattern pattern = Pattern.compile("^[-+]?[0-9]+(\\.[0-9]+)?$");
        return pattern.matcher(target).matches();
    }
}
