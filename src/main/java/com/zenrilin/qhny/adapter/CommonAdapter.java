/*
 * Base adapter over a JSON array of objects. getView gets a holder from ViewHolder.get for the
 * fixed item layout, records the position, then has the subclass fill it through convert with the
 * row's JSONObject. Subclasses implement only convert.
 */
package com.zenrilin.qhny.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public abstract class CommonAdapter<T> extends BaseAdapter{

	protected Context mContext;
	protected JSONArray mData;
	protected LayoutInflater mInflater;
	protected int mItemLayoutId;
	protected int position;

	public CommonAdapter(Context context, JSONArray mDatas, int mItemLayoutId){
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
		this.mData = mDatas;
		this.mItemLayoutId = mItemLayoutId;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public JSONObject getItem(int position) {
		// Returns the row object itself, so convert receives the JSONObject directly.
		return mData.getJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setData(JSONArray mData){
		this.mData = mData;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = getViewHolder(position, convertView, parent);
		// Set before convert, so getPosition called inside convert returns the row being bound;
		// afterwards it holds the last bound row.
		this.position = position;
		convert(viewHolder, getItem(position));
		return viewHolder.getConvertView();
	}
	
	private ViewHolder getViewHolder(int position, View convertView, ViewGroup parent){
		return ViewHolder.get(mContext, convertView, parent, mItemLayoutId, position);
	}
	
	public abstract void convert(ViewHolder holder ,JSONObject t);

	public int getPosition() {
		return position;
	}
	
	

}
