/*
 * Binds a JSON array of monitoring-point rows into an alarm list: each getView call reads one
 * JSONObject by position, reuses or inflates the row view and fills its labels. Rows whose TypeId
 * begins with "1" show the analog panel and all others the switch panel. The status name is
 * shortened to one category and used as the prefix of the start-time and duration labels. The
 * duration comes from the private getTimeDistance, which turns SourceTime and AlarmBeginTime into
 * a count of seconds for DateUtil to format, and the ItemClickListener, if set before rows are
 * bound, gets the row position when a chart label is tapped.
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
import com.zenrilin.qhny.util.DateUtil;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.regex.Pattern;

public class AlarmAdapter extends BaseAdapter{

	private Context mContext;
	/**
	 * Every getCount and getView call reads this array, and setData replaces it.
	 */
	private JSONArray dataList;
	private ItemClickListener itemClickListener;

	public AlarmAdapter(Context context, JSONArray dataList){
		this.mContext = context;
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the JSONObject, so the row data is reached only through
		// dataList.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * notifyDataSetChanged makes the list call getCount and getView again, so the new array shows
	 * without building a new adapter.
	 */
	public void setData(JSONArray dataList){
		this.dataList = dataList;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		final JSONObject jsonObject = dataList.getJSONObject(position);
		// Inflation and the findViewById lookups happen once per row view; the holder stored as
		// the tag lets recycled views skip them.
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_alarm_list_item, parent, false);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tv_status_zero = (TextView) convertView.findViewById(R.id.tv_status_zero);
			viewHolder.tv_status_one = (TextView) convertView.findViewById(R.id.tv_status_one);
			viewHolder.tv_last_time = (TextView) convertView.findViewById(R.id.tv_last_time);
			viewHolder.tv_start_time = (TextView) convertView.findViewById(R.id.tv_start_time);
			viewHolder.tv_alarm_limit = (TextView) convertView.findViewById(R.id.tv_alarm_limit);
			viewHolder.tv_power_off_limit = (TextView) convertView.findViewById(R.id.tv_power_off_limit);
			viewHolder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			viewHolder.tv_max_value = (TextView) convertView.findViewById(R.id.tv_max_value);
			viewHolder.tv_max_value_time = (TextView) convertView.findViewById(R.id.tv_max_value_time);
			viewHolder.tv_device_number = (TextView) convertView.findViewById(R.id.tv_device_number);
			viewHolder.tv_device_status = (TextView) convertView.findViewById(R.id.tv_device_status);
			viewHolder.tv_current_value = (TextView) convertView.findViewById(R.id.tv_current_value);
			viewHolder.tv_current_value2 = (TextView) convertView.findViewById(R.id.tv_current_value2);
			viewHolder.ll_content = (LinearLayout) convertView.findViewById(R.id.ll_content);
			viewHolder.ll_sub_content = (LinearLayout) convertView.findViewById(R.id.ll_sub_content);
			viewHolder.tv_number = (TextView) convertView.findViewById(R.id.tv_number);
			viewHolder.tv_chart = (TextView) convertView.findViewById(R.id.tv_chart);
			viewHolder.tv_alarm_time = (TextView) convertView.findViewById(R.id.tv_alarm_time);
			viewHolder.rl_content = (RelativeLayout) convertView.findViewById(R.id.rl_content);
			viewHolder.tv_current_time = (TextView) convertView.findViewById(R.id.tv_current_time);
			viewHolder.tv_chart2 = (TextView) convertView.findViewById(R.id.tv_chart2);
			viewHolder.rl_analog = (RelativeLayout) convertView.findViewById(R.id.rl_analog);
			viewHolder.rl_switch = (RelativeLayout) convertView.findViewById(R.id.rl_switch);
			viewHolder.tv_time_long = (TextView) convertView.findViewById(R.id.tv_time_long);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// With no TypeId the panel visibility is left untouched, so a recycled row keeps whichever
		// panel its previous item showed; TypeId "1003" shows the analog panel, "2001" the switch
		// panel.
		if(jsonObject.getString("TypeId") != null){
			if(jsonObject.getString("TypeId").startsWith("1")){
				viewHolder.rl_analog.setVisibility(View.VISIBLE);
				viewHolder.rl_switch.setVisibility(View.GONE);
			}else{
				viewHolder.rl_analog.setVisibility(View.GONE);
				viewHolder.rl_switch.setVisibility(View.VISIBLE);
			}
		}
		// Even positions get white and odd ones gray, so rows 0, 1, 2 come out white, gray, white.
		if(position % 2 == 0){
			viewHolder.ll_content.setBackgroundColor(mContext.getResources().getColor(R.color.color_white));
		}else{
			viewHolder.ll_content.setBackgroundColor(mContext.getResources().getColor(R.color.color_bg_gray));
		}
		viewHolder.tv_name.setText(jsonObject.getString("UnitName"));
		viewHolder.tv_device_number.setText("(" + jsonObject.getString("Code") + ")" + jsonObject.getString("Address"));
		viewHolder.tv_type.setText("类型: " + jsonObject.getString("TypeName"));

		// IsDebug "1" adds the calibration mark in the level 0 color, "2" the
		// suspected-calibration mark in level 1, and any other value shows the plain status in
		// level 2.
		if (jsonObject.getString("IsDebug").equals("1")) {
			viewHolder.tv_device_status.setText(jsonObject
					.getString("StatusName") + "(调校)");
			viewHolder.tv_device_status.setTextColor(mContext.getResources()
					.getColor(R.color.color_level_0));
		} else if (jsonObject.getString("IsDebug").equals("2")) {
			viewHolder.tv_device_status.setText(jsonObject
					.getString("StatusName") + "(疑似调校)");
			viewHolder.tv_device_status.setTextColor(mContext.getResources()
					.getColor(R.color.color_level_1));
		} else {
			viewHolder.tv_device_status.setText(jsonObject
					.getString("StatusName"));
			viewHolder.tv_device_status.setTextColor(mContext.getResources()
					.getColor(R.color.color_level_2));
		}
		
		viewHolder.tv_current_value.setText("监测值: " + jsonObject.getString("ShowText"));
		viewHolder.tv_current_value2.setText("监测值: " + jsonObject.getString("ShowText"));

		// A null status becomes empty so the contains checks below can run on it.
		String realStatuString = "";
		if(jsonObject.getString("StatusName") == null){
			realStatuString = "";
		}else{
			realStatuString = jsonObject.getString("StatusName");
		}
		// The three checks run in order and each needs more than two characters, so "断电报警" becomes
		// "断电" here and then fails the length test of the later checks, while a bare two-character
		// name such as "报警" is kept as it is.
		if(realStatuString.contains("断电") && realStatuString.length() > 2){
			realStatuString = "断电";
		}
		if(realStatuString.contains("报警") && realStatuString.length() > 2){
			realStatuString = "报警";
		}
		if(realStatuString.contains("故障") && realStatuString.length() > 2){
			realStatuString = "故障";
		}

        // A null or empty begin time shows a dash, and both time labels always get the same text.
        if(jsonObject.getString("AlarmBeginTime") != null && !jsonObject.getString("AlarmBeginTime").equals("")){
			viewHolder.tv_start_time.setText(realStatuString + "开始时间: " + jsonObject.getString("AlarmBeginTime"));
			viewHolder.tv_current_time.setText(realStatuString + "开始时间: " + jsonObject.getString("AlarmBeginTime"));
		}else{
			viewHolder.tv_start_time.setText(realStatuString + "开始时间: —");
			viewHolder.tv_current_time.setText(realStatuString + "开始时间: —");
		}
		if (jsonObject.getString("AlarmBeginTime") != null) {
			if (!jsonObject.getString("AlarmBeginTime").equals("")) {
				// getTimeDistance gives signed seconds, and Math.abs drops the sign, so a
				// SourceTime 90 seconds before the begin time still passes 90 to
				// DateUtil.getTimeDistance.
				String time = DateUtil.getTimeDistance(Math.abs(getTimeDistance(
						jsonObject.getString("SourceTime"),
						jsonObject.getString("AlarmBeginTime"))));
				viewHolder.tv_time_long.setText(realStatuString + "时长: " + time);
			} else {
				viewHolder.tv_time_long.setText(realStatuString + "时长: —");
			}
		} else {
			viewHolder.tv_time_long.setText(realStatuString + "时长: —");
		}
		// 设备详情: reaches the host's listener; a host without one opens rows by the list's item click
		if (itemClickListener != null) {
			// One listener serves both chart labels and captures this row's final position; with
			// no listener set nothing is attached, and a recycled view keeps any handler it got
			// earlier.
			View.OnClickListener detailListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					itemClickListener.clickCallBack(position);
				}
			};
			viewHolder.tv_chart.setOnClickListener(detailListener);
			viewHolder.tv_chart2.setOnClickListener(detailListener);
		}
		return convertView;
	}
	
	/**
	 * Caches each child view a row needs; it is stored as the row's tag and read back on reuse.
	 */
	private static class ViewHolder{
		TextView tv_name;
		TextView tv_status_zero;
		TextView tv_status_one;
		TextView tv_last_time;
		TextView tv_start_time;
		TextView tv_alarm_limit;
		TextView tv_power_off_limit;
		TextView tv_type;
		TextView tv_max_value;
		TextView tv_max_value_time;
		TextView tv_device_number;
		TextView tv_device_status;
		LinearLayout ll_content;
		LinearLayout ll_sub_content;
		TextView tv_number;
		TextView tv_chart;
		TextView tv_chart2;
		TextView tv_alarm_time;
		TextView tv_current_value;
		TextView tv_current_time;
		TextView tv_current_value2;
		RelativeLayout rl_content;
		RelativeLayout rl_analog;
		RelativeLayout rl_switch;
		TextView tv_time_long;
	}
	
	public void setItemClickListener(ItemClickListener itemClickListener){
		this.itemClickListener = itemClickListener;
	}
	
	public interface ItemClickListener{
		void clickCallBack(int position);
	}
	
	/**
	 * Always two decimals with half-up rounding, so 2.125 gives "2.13" and 7 gives "7.00"; the
	 * decimal separator follows the default locale.
	 */
	public String formatNumber(double value){
		DecimalFormat df = new DecimalFormat("0.00");
		df.setRoundingMode(RoundingMode.HALF_UP);
		return df.format(value);
	}
	
	/**
	 * 判断字符串是否是数字
	 */
	private boolean isDigital(String value){
		//采用正则表达式的方式来判断一个字符串是否为数字
		//可以判断正负、整数小数
		Pattern pattern = Pattern.compile("^[-\\+]?[\\d]+(\\.[\\d]+)?$"); 
		// Matches an optional sign, then digits, then an optional fraction with at least one
		// digit: "-12.5" and "+3" pass, "12." and ".5" fail.
		if(pattern.matcher(value).matches()){
			return true;
		}
		return false;
	}
	
	/**
	 * Parses both strings with DateUtil.getStringToDate and returns (target − begin) / 1000 by
	 * integer division, so parsed values 5000 and 2500 give 2.
	 */
	private long getTimeDistance(String targetTime, String alarmBeginTime){
		long b = DateUtil.getStringToDate(alarmBeginTime);
		long a = DateUtil.getStringToDate(targetTime);
		return (a - b) / 1000;
	}
}
