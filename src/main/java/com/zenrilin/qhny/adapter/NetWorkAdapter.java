/*
 * Shows one row per unit object: its "Name" plus a CustomGridView of its "childList" systems
 * rendered by NetWorkDetailAdapter. Tapping a grid cell reports the unit's Id and Name, together
 * with that system's SystemId and SystemName, to the listener set through setItemClickListener.
 * The grid adapter and click handler are rebuilt on each bind, so a recycled row always reflects
 * the object at its current position.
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
import com.zenrilin.qhny.view.CustomGridView;

public class NetWorkAdapter extends BaseAdapter {
    private Context mContext;
    private JSONArray dataList;
    private ItemClickListener itemClickListener;

    public NetWorkAdapter(Context context, JSONArray dataList) {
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

    public void setData(JSONArray dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final JSONObject bean = dataList.getJSONObject(position);
        // The child list is read before the view is set up, and the click handler below captures
        // it.
        final JSONArray list = dataList.getJSONObject(position).getJSONArray("childList");
        ViewHolder holder;
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_network_list_item, parent, false);

            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.grid_system = (CustomGridView) convertView.findViewById(R.id.grid_system);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv_name.setText(bean.getString("Name"));
        NetWorkDetailAdapter customGridAdapter = new NetWorkDetailAdapter(mContext, list);
        holder.grid_system.setAdapter(customGridAdapter);

        holder.grid_system.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id){
                // pos indexes the same childList the grid adapter was built from, so cell 0 maps
                // to the first child.
                String systemId = list.getJSONObject(pos).getString("SystemId");
                String systemName = list.getJSONObject(pos).getString("SystemName");
                // The unit fields come from the row object captured at bind time, and the listener
                // must be set before any tap.
                itemClickListener.itemCallBack(bean.getString("Id"),bean.getString("Name"),systemId,systemName);
            }
        });

        return convertView;
    }

    private static class ViewHolder {
        TextView tv_name;

        CustomGridView grid_system;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;

    }

    public interface ItemClickListener {
        /**
         * Arguments in order: unit id, unit name, system id, system name.
         */
        void itemCallBack(String unitId, String unitName, String systemId, String systemName);
    }
}
