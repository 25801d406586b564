/*
 * Shows a list of devices to pick from, built from a JSON array with one row per JSONObject
 * showing its code, type, address and unit. getView inflates a row view once and reuses it through
 * the ViewHolder tag. setData swaps the array and refreshes the list.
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

public class ChooseDeviceAdapter extends BaseAdapter{

	private Context mContext;
	private JSONArray dataList;
	private ItemClickListener itemClickListener;

	public ChooseDeviceAdapter(Context context, JSONArray dataList){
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
		JSONObject jsonObject = dataList.getJSONObject(position);
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_choose_device_list_item, parent, false);
			viewHolder.tv_device_number = (TextView) convertView.findViewById(R.id.tv_device_number);
			viewHolder.tv_device_type = (TextView) convertView.findViewById(R.id.tv_device_type);
			viewHolder.tv_device_address = (TextView) convertView.findViewById(R.id.tv_device_address);
			viewHolder.tv_unit = (TextView) convertView.findViewById(R.id.tv_unit);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		viewHolder.tv_device_number.setText("点号: " + jsonObject.getString("Code"));
		viewHolder.tv_device_type.setText("类型: " + jsonObject.getString("TypeName"));
		String address = jsonObject.getString("Address");
		// A missing or empty address shows a dash instead of the text "null" that string
		// concatenation would produce.
		if(address == null || address.equals("")){
			viewHolder.tv_device_address.setText("地址: —");
		}else{
			viewHolder.tv_device_address.setText("地址: " + jsonObject.getString("Address"));	
		}
		// The unit label is hidden on every row, but its text is still filled below, with a dash
		// for a missing or empty TypeUnit.
		viewHolder.tv_unit.setVisibility(View.GONE);
		if(jsonObject.getString("TypeUnit") == null || jsonObject.getString("TypeUnit").equals("")){
			viewHolder.tv_unit.setText("单位: —");
		}else{
			viewHolder.tv_unit.setText("单位: " + jsonObject.getString("TypeUnit"));	
		}
		return convertView;
	}
	
	/**
	 * Holds the four labels looked up once per inflated row, so later binds skip findViewById.
	 */
	private static class ViewHolder{
		TextView tv_device_number;
		TextView tv_device_type;
		TextView tv_device_address;
		TextView tv_unit;
	}
	
	public void setItemClickListener(ItemClickListener itemClickListener){
		this.itemClickListener = itemClickListener;
	}
	
	/**
	 * numberCallBack takes a row position and propertyCallBack a type code.
	 */
	public interface ItemClickListener{
		void numberCallBack(int position);
		void propertyCallBack(int type);
	}
}
