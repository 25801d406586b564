/*
 * Feeds a grid of function tiles from a fastjson array whose objects hold a display name and a
 * drawable resource id. getView recycles tiles through a ViewHolder tag, sets the name, and places
 * the drawable above the text. setData swaps the array and redraws the grid.
 */
package com.zenrilin.qhny.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenrilin.qhny.R;

public class FunctionAdapter extends BaseAdapter {

    private Context mContext;
    private com.alibaba.fastjson.JSONArray dataList;
    private ItemClickListener itemClickListener;

    public FunctionAdapter(Context mContext, com.alibaba.fastjson.JSONArray dataList) {
        this.mContext = mContext;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the index itself, not the JSON object.
        return position;
    }

    public void setData(com.alibaba.fastjson.JSONArray dataList) {
        this.dataList = dataList;
        this.notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final com.alibaba.fastjson.JSONObject jsonObject = dataList.getJSONObject(position);

        ViewHolder holder;
        View view;
        // Only a fresh tile is inflated and searched for its text view; a reused tile takes its
        // holder from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.adapter_function_grid_item, parent, false);
            holder.tv_item = view.findViewById(R.id.tv_item);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        holder.tv_item.setText(jsonObject.getString("name"));
        // The "image" field must hold a drawable resource id from this app; fastjson's getIntValue
        // yields 0 when the key is missing, and 0 is not a valid resource id.
        Drawable drawable= mContext.getResources().getDrawable(jsonObject.getIntValue("image"));
        // Passing the drawable only in the top slot puts the icon above the label. The
        // intrinsic-bounds variant sizes it from the drawable itself, so no separate setBounds
        // call is needed.
        holder.tv_item.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);

        return view;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void numberCallBack(int itemPos);

        void propertyCallBack(int itemPos);
    }

    private static class ViewHolder {
        TextView tv_item;
    }
}
