/*
 * Follows the CommonAdapter pattern over a typed List instead of a JSON array: getView gets a
 * holder through ViewHolder.get for the item layout, stores the position in the protected field
 * and passes the element at that position to the subclass's convert.
 */
package com.zenrilin.qhny.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class CommonPopupAdapter<T> extends BaseAdapter{

	protected Context mContext;
	protected List<T> mData;
	protected LayoutInflater mInflater;
	protected int mItemLayoutId;
	protected int position;

	public CommonPopupAdapter(Context context, List<T> mDatas, int mItemLayoutId){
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
	public T getItem(int position) {
		// Returns the element as T, so convert receives it without a cast.
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * The given list is stored as is; the refresh makes getCount and getView read it.
	 */
	public void setData(List<T> mData){
		this.mData = mData;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = getViewHolder(position, convertView, parent);
		this.position = position;
		convert(viewHolder, getItem(position));
		return viewHolder.getConvertView();
	}
	
	private ViewHolder getViewHolder(int position, View convertView, ViewGroup parent){
		return ViewHolder.get(mContext, convertView, parent, mItemLayoutId, position);
	}
	
	public abstract void convert(ViewHolder holder ,T t);

}
