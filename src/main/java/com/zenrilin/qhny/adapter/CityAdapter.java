/*
 * Lists counties, each with a grid of its mines. Every row shows CountyName and binds the row's
 * mineList array to a new MineAdapter inside a CustomGridView. The row layout depends on
 * CMSApplication.platformTag. Tapping a mine passes that mine's JSONObject to the
 * ItemClickListener, which must be set before the first tap.
 */
package com.zenrilin.qhny.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenrilin.qhny.R;
import com.zenrilin.qhny.application.CMSApplication;
import com.zenrilin.qhny.view.CustomGridView;

public class CityAdapter extends BaseAdapter{

	private Context mContext;
	private JSONArray dataList;
	private ItemClickListener itemClickListener;

	public CityAdapter(Context context, JSONArray dataList){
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
		final JSONObject jsonObject = dataList.getJSONObject(position);
		if(convertView == null){
			viewHolder = new ViewHolder();
			// The tag is read only when a row view is inflated, so recycled views keep the layout
			// chosen when they were made; tags 2 and 5 get their own layouts, and any other value,
			// such as 1, gets the default one.
			if(CMSApplication.platformTag == 1){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_city_list_item, parent, false);
			}else if(CMSApplication.platformTag == 2){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_city_list_qh_item, parent, false);
			}else if(CMSApplication.platformTag == 5){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_city_list_qth_item, parent, false);
			}else{
				convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_city_list_item, parent, false);
			}
			viewHolder.tv_city = (TextView) convertView.findViewById(R.id.tv_city);
			viewHolder.grid_mine = (CustomGridView) convertView.findViewById(R.id.grid_mine);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tv_city.setText(jsonObject.getString("CountyName"));
		final JSONArray list = jsonObject.getJSONArray("mineList");
		// The grid gets a new adapter on each bind because a recycled row may have shown another
		// county's mines.
		MineAdapter mineAdapter = new MineAdapter(mContext, list);
		viewHolder.grid_mine.setAdapter(mineAdapter);
		viewHolder.grid_mine.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// This position belongs to the grid, not the county row, so it indexes the mine
				// list captured for this bind.
				itemClickListener.numberCallBack(list.getJSONObject(position));
			}
		});
		return convertView;
	}
	
	private static class ViewHolder{
		TextView tv_city;
		CustomGridView grid_mine;
	}
	
	public void setItemClickListener(ItemClickListener itemClickListener){
		this.itemClickListener = itemClickListener;
	}
	
	public interface ItemClickListener{
		void numberCallBack(JSONObject bean);
	}
}
