/*
 * Renders a JSONArray of objects as single text rows, each showing a shortened form of the
 * object's "Name". CMSApplication.platformTag picks the row layout when a view is first inflated,
 * and together with the name it picks the text color. Recycled rows keep the layout they were
 * built with. The name is shortened by the first matching keyword, or failing that by its length.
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
import com.zenrilin.qhny.application.CMSApplication;

import org.apache.commons.lang3.StringUtils;

public class MineAdapter extends BaseAdapter {
    private Context mContext;
    private JSONArray dataList;
    private ItemClickListener itemClickListener;

    public MineAdapter(Context context, JSONArray dataList) {
        this.mContext = context;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the row's JSONObject.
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
        final JSONObject jsonObject = dataList.getJSONObject(position);
        ViewHolder holder;
        if (null == convertView) {
            holder = new ViewHolder();
            if (CMSApplication.platformTag == 5) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_mine_info_list_qth_item, parent, false);
            } else {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_mine_info_list_item, parent, false);
            }

            holder.tv_item = (TextView) convertView.findViewById(R.id.tv_item);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String deviceName = jsonObject.getString("Name");
        // Only non-null, non-empty names are colored and shown.
        if (!(deviceName == null || deviceName.equals(""))) {
            // Names containing any of these three words are shown in gray, and this check wins
            // over the platform-specific color.
            if (deviceName.contains("注销") || deviceName.contains("关闭") || deviceName.contains("停产")) {
                holder.tv_item.setTextColor(mContext.getResources().getColor(R.color.color_font_gray));
            } else {
                if (CMSApplication.platformTag == 5) {
                    holder.tv_item.setTextColor(mContext.getResources().getColor(R.color.color_font_blue));
                }else {
                    holder.tv_item.setTextColor(mContext.getResources().getColor(R.color.color_font_black));
                }

            }
            // The checks run in order and the first hit wins. substringBefore keeps the text
            // before the first match, so "煤矿" and "煤业" are tried before the single "矿". For
            // example, a name like "A煤矿" shows "A".
            if (deviceName.contains("煤矿")) {
                holder.tv_item.setText(StringUtils.substringBefore(deviceName, "煤矿"));
            } else if (deviceName.contains("煤业")) {
                holder.tv_item.setText(StringUtils.substringBefore(deviceName, "煤业"));
            } else if (deviceName.contains("电煤")) {
                holder.tv_item.setText(StringUtils.substringBefore(deviceName, "电煤"));
            } else if (deviceName.contains("煤电")) {
                holder.tv_item.setText(StringUtils.substringBefore(deviceName, "煤电"));
            } else if (deviceName.contains("矿")) {
                holder.tv_item.setText(StringUtils.substringBefore(deviceName, "矿"));
            } else if (deviceName.endsWith("井")) {
                holder.tv_item.setText(StringUtils.substringBefore(deviceName, "井"));
            } else if (deviceName.length() > 2 && deviceName.length() <= 4) {
                holder.tv_item.setText(deviceName.substring(0, 2));
            } else if (deviceName.length() == 5) {
                holder.tv_item.setText(deviceName.substring(0, 3));
            } else {
                holder.tv_item.setText(deviceName);
            }
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView tv_item;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;

    }

    /**
     * Callback contract with two kinds of callback, each receiving the row position.
     */
    public interface ItemClickListener {
        void numberCallBack(int position);

        void propertyCallBack(int position);
    }
}
