/*
 * Renders a fastjson array of monitoring device records as striped rows. Each row shows the device
 * code and address, a status label with calibration marks, a type, the monitored value and a
 * status start time. Each record's TypeId chooses between an analog panel and a switch panel. Both
 * panels carry a chart control that reports the row position through ItemClickListener. StatusName
 * is both shown in full and reduced to a short keyword that prefixes the start-time label.
 */
package com.zenrilin.qhny.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenrilin.qhny.R;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.regex.Pattern;

public class RealTimeExceptionAdapter extends BaseAdapter {

    private Context mContext;
    private JSONArray dataList;

    private ItemClickListener itemClickListener;

    public interface ItemClickListener {
        void clickCallBack(int position);
    }

    public RealTimeExceptionAdapter(Context context, JSONArray mDatas) {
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

    public void setData(JSONArray mDatas) {
        this.dataList = mDatas;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        View view = null;
        final JSONObject bean = this.dataList.getJSONObject(position);
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.adapter_real_time_exception_list_item, parent, false);
            holder.tv_last_time = (TextView) view.findViewById(R.id.tv_last_time);
            holder.tv_start_time = (TextView) view.findViewById(R.id.tv_start_time);
            holder.tv_max_value = (TextView) view.findViewById(R.id.tv_max_value);
            holder.tv_current_time = (TextView) view.findViewById(R.id.tv_current_time);
            holder.tv_max_value_time = (TextView) view.findViewById(R.id.tv_max_value_time);
            holder.tv_device_number = (TextView) view.findViewById(R.id.tv_device_number);
            holder.tv_device_status = (TextView) view.findViewById(R.id.tv_device_status);
            holder.tv_current_value = (TextView) view.findViewById(R.id.tv_current_value);
            holder.tv_current_value2 = (TextView) view.findViewById(R.id.tv_current_value2);
            holder.ll_content = view.findViewById(R.id.ll_content);
            holder.ll_sub_content = view.findViewById(R.id.ll_sub_content);
            holder.tv_number = view.findViewById(R.id.tv_number);
            holder.tv_chart = view.findViewById(R.id.tv_chart);
            holder.tv_alarm_time = view.findViewById(R.id.tv_alarm_time);
            holder.rl_content = view.findViewById(R.id.rl_content);
            holder.tv_status_zero = view.findViewById(R.id.tv_status_zero);
            holder.tv_status_one = view.findViewById(R.id.tv_status_one);
            holder.tv_alarm_limit = view.findViewById(R.id.tv_alarm_limit);
            holder.tv_power_off_limit = view.findViewById(R.id.tv_power_off_limit);
            holder.tv_type = view.findViewById(R.id.tv_type);
            holder.tv_chart2 = view.findViewById(R.id.tv_chart2);
            holder.rl_analog = view.findViewById(R.id.rl_analog);
            holder.rl_switch = view.findViewById(R.id.rl_switch);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // A TypeId starting with "1", such as "1001", shows the analog panel and hides the switch
        // panel; any other TypeId does the reverse. With a null TypeId neither panel is touched,
        // so a recycled row keeps the visibility of the row it last showed.
        if (bean.getString("TypeId") != null) {
            if (bean.getString("TypeId").startsWith("1")) {
                holder.rl_analog.setVisibility(View.VISIBLE);
                holder.rl_switch.setVisibility(View.GONE);
            } else {
                holder.rl_analog.setVisibility(View.GONE);
                holder.rl_switch.setVisibility(View.VISIBLE);
            }
        }
        // Even positions get white and odd positions grey, giving striped rows; both branches set
        // a colour, so a recycled row never keeps another row's background.
        if (position % 2 == 0) {
            holder.ll_content.setBackgroundColor(mContext.getResources().getColor(R.color.color_white));
        } else {
            holder.ll_content.setBackgroundColor(mContext.getResources().getColor(R.color.color_bg_gray));
        }

        // Status colour: "1" uses level 0 and "2" uses level 1, while "20", "3", "4", "5", "23"
        // and every other code use level 2. StatusId must be non-null because equals is called on
        // it.
        String value = bean.getString("StatusId");
        //设备设置报警状态
        if (value.equals("1")) {
            holder.tv_device_status.setTextColor(mContext.getResources().getColor(R.color.color_level_0));
        } else if (value.equals("2")) {
            holder.tv_device_status.setTextColor(mContext.getResources().getColor(R.color.color_level_1));
        } else if (value.equals("20")) {
            holder.tv_device_status.setTextColor(mContext.getResources().getColor(R.color.color_level_2));
        } else if (value.equals("3")) {
            holder.tv_device_status.setTextColor(mContext.getResources().getColor(R.color.color_level_2));
        } else if (value.equals("4")) {
            holder.tv_device_status.setTextColor(mContext.getResources().getColor(R.color.color_level_2));
        } else if (value.equals("5")) {
            holder.tv_device_status.setTextColor(mContext.getResources().getColor(R.color.color_level_2));
        } else if (value.equals("23")) {
            holder.tv_device_status.setTextColor(mContext.getResources().getColor(R.color.color_level_2));
        } else {
            holder.tv_device_status.setTextColor(mContext.getResources().getColor(R.color.color_level_2));
        }

        // One listener serves both chart controls and captures this call's position. It reads
        // itemClickListener only when tapped, so setItemClickListener must have been called before
        // the first tap.
        View.OnClickListener chartClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.clickCallBack(position);
            }
        };
        holder.tv_chart.setOnClickListener(chartClick);
        holder.tv_chart2.setOnClickListener(chartClick);

        // The device label reads "(code)address". The status text then gets "(调校)" (calibration)
        // appended when IsDebug is "1", and "(疑似调校)" (suspected calibration) when it is "2".
        holder.tv_device_number.setText("(" + bean.getString("Code") + ")" + bean.getString("Address"));
        //设备状态设置
        if (bean.getString("IsDebug").equals("1")) {
            holder.tv_device_status.setText(bean.getString("StatusName") + "(调校)");
        } else if (bean.getString("IsDebug").equals("2")) {
            holder.tv_device_status.setText(bean.getString("StatusName") + "(疑似调校)");
        } else {
            holder.tv_device_status.setText(bean.getString("StatusName"));
        }

        //类型
        if (bean.getString("TypeName") == null || bean.getString("TypeName").equals("")) {
            // Null and empty TypeName both fall back to a dash.
            holder.tv_type.setText("类型: —");
        } else {
            holder.tv_type.setText("类型: " + bean.getString("TypeName"));
        }

        //设备当前值
        if (bean.getString("ShowText").equals("")) {
            holder.tv_current_value.setText("监测值: —");
        } else {
            holder.tv_current_value.setText("监测值: " + bean.getString("ShowText"));
        }

        if (bean.getString("ShowText").equals("")) {
            holder.tv_current_value2.setText("监测值: —");
        } else {
            holder.tv_current_value2.setText("监测值: " + bean.getString("ShowText"));
        }


        // StatusName is reduced to a keyword; for example, "高报警" (length 3) contains "报警" (alarm)
        // and becomes "报警". The checks run in order on the already shortened string, so a name
        // containing both "断电" (power off) and "报警" becomes "断电". "正常" (normal) is matched at any
        // length, and a null name becomes empty.
        String strStatus = bean.getString("StatusName") == null ? "" : bean.getString("StatusName");
        if (strStatus.contains("断电") && strStatus.length() > 2) {
            strStatus = "断电";
        }
        if (strStatus.contains("报警") && strStatus.length() > 2) {
            strStatus = "报警";
        }
        if (strStatus.contains("故障") && strStatus.length() > 2) {
            strStatus = "故障";
        }
        if (strStatus.contains("正常")) {
            strStatus = "正常";
        }

        // A normal status labels the time "数据采集时间" (data collection time). Any other status
        // prefixes "开始时间" (start time) with its keyword, e.g. "报警开始时间: ", and an empty SourceTime
        // shows a dash.
        if (strStatus.contains("正常")) {
            holder.tv_start_time.setText("数据采集时间: " + bean.getString("SourceTime"));
        } else {
            if (bean.getString("SourceTime").equals("")) {
                holder.tv_start_time.setText(strStatus + "开始时间: —");
            } else {
                holder.tv_start_time.setText(strStatus + "开始时间: " + bean.getString("SourceTime"));
            }
        }
        return view;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Formats to exactly two decimals with half-up rounding: 0.125 gives "0.13" and 2.5 gives
     * "2.50". 0.5 gives "0.50", because the pattern forces one integer digit.
     */
    public String formatNumber(double number) {
        //保留两位小数 四舍五入
        DecimalFormat df = new DecimalFormat("0.00");
        df.setRoundingMode(RoundingMode.HALF_UP);
        String moneyText = df.format(number);
        return moneyText;
    }

    /**
     * True for an optional sign, one or more digits, and an optional fraction with at least one
     * digit: "-12.5" and "+3" match, while "12.", ".5" and "1e3" do not. The pattern is compiled
     * on every call.
     */
    private boolean isDigital(String str) {
        boolean flag;
        Pattern pattern = Pattern.compile("^[-+]?[0-9]+(\\.[0-9]+)?$");
        if (pattern.matcher(str).matches()) {
            flag = true;
        } else {
            flag = false;
        }
        return flag;
    }

    /**
     * Caches every view found at inflation, including the two panels and the striped container, so
     * recycled rows are refilled without lookups.
     */
    private static class ViewHolder {
        TextView tv_last_time, tv_start_time, tv_max_value, tv_current_time, tv_max_value_time,
                tv_device_number, tv_device_status, tv_current_value, tv_current_value2, tv_number,
                tv_chart, tv_alarm_time, tv_status_zero, tv_status_one, tv_alarm_limit, tv_power_off_limit,
                tv_type, tv_chart2;
        LinearLayout ll_content, ll_sub_content;
        RelativeLayout rl_content, rl_analog, rl_switch;

    }
}
