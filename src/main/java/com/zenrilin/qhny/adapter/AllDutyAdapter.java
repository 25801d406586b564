/*
 * Fills an attendance summary list from a JSON array, one row per JSONObject showing its name,
 * average time and total count. setData swaps the array and refreshes the list. Tapping a row's
 * detail label hands that row's JSONObject to the ItemClickListener, which must be set through
 * setItemClickListener before any tap.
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

public class AllDutyAdapter extends BaseAdapter{

	private Context mContext;
	private JSONArray dataList;
	private ItemClickListener itemClickListener;

	public AllDutyAdapter(Context context, JSONArray dataList){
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
	
	public void setData(JSONArray dataList){
		this.dataList = dataList;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		final JSONObject bean = dataList.getJSONObject(position);
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_all_duty_list_item, parent, false);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tv_detail = (TextView) convertView.findViewById(R.id.tv_detail);
			viewHolder.tv_total = (TextView) convertView.findViewById(R.id.tv_total);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.tv_name.setText(bean.getString("Name"));
		// getLongValue returns 0 when AvgWellTime is missing, so such rows still go through
		// DateUtil.longToTime2.
		viewHolder.tv_time.setText("平均时长: " + DateUtil.longToTime2(bean.getLongValue("AvgWellTime")));
		viewHolder.tv_total.setText("出勤人次: " + bean.getString("TotalCount"));
		// Each bind makes a new listener that captures this row's bean and replaces the one a
		// recycled view held, so a tap reports the row now shown.
		viewHolder.tv_detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				itemClickListener.itemCallBack(bean);
			}
		});
		return convertView;
	}
	
	private static class ViewHolder{
		TextView tv_name;
		TextView tv_time;
		TextView tv_total;
		TextView tv_detail;
	}
	
	public void setItemClickListener(ItemClickListener itemClickListener){
		this.itemClickListener = itemClickListener;
	}
	
	/**
	 * Receives the whole row object rather than its position.
	 */
	public interface ItemClickListener{
		void itemCallBack(JSONObject bean);
	}
}
