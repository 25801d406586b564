/*
 * Turns a fastjson array of system entries into list rows. Each row shows the system name followed
 * by a colon, then a status label in a matching text colour. getView reads one JSON object per
 * position and passes its statusId to judgeStatus for the label and to setColor for the colour.
 * Both methods map the same four codes, and any other code gets the same label and grey as "0".
 * setData swaps the whole array and asks the host list to redraw.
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

public class NetWorkDetailAdapter extends BaseAdapter {

    private Context mContext;
    private JSONArray dataList;

    private ItemClickListener itemClickListener;

    public interface ItemClickListener {
        void numberCallBack(int position);

        void propertyCallBack(int position);
    }

    public NetWorkDetailAdapter(Context context, JSONArray mDatas) {
        mContext = context;
        this.dataList = mDatas;
    }

    @Override
    public int getCount() {
        // The array must be non-null, since its size is the row count; the constructor and setData
        // are the only places that assign it.
        return this.dataList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the JSON object stored at that position.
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
        // A null convertView means a fresh row: it is inflated and its two text views are cached
        // in a ViewHolder tag, so recycled rows skip the lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.adapter_upload_grid_item, parent, false);
            holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
            holder.tv_status = (TextView) view.findViewById(R.id.tv_status);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        holder.tv_title.setText(bean.getString("SystemName") + ": ");
        holder.tv_status.setText(judgeStatus(bean.getString("statusId")));
        holder.tv_status.setTextColor(setColor(bean.getString("statusId")));
        return view;
    }

    private static class ViewHolder {
        TextView tv_title, tv_status;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Maps a status code to its label, e.g. "3" gives "上传中断" (upload interrupted) and "2" gives
     * "部分异常" (partial fault); unknown codes fall back to "未接入", the label for "0".
     */
    private String judgeStatus(String status) {
        switch (status) {
            case "1":
                return "上传正常";
            case "0":
                return "未接入";
            case "3":
                return "上传中断";
            case "2":
                return "部分异常";
        }
        return "未接入";
    }

    /**
     * Colours follow the same codes: "1" is green, "2" and "3" are red, and "0" and any other code
     * are grey.
     */
    private int setColor(String status) {
        switch (status) {
            case "1":
                return mContext.getResources().getColor(R.color.color_font_green);
            case "0":
                return mContext.getResources().getColor(R.color.color_font_gray);
            case "3":
                return mContext.getResources().getColor(R.color.color_font_red);
            case "2":
                return mContext.getResources().getColor(R.color.color_font_red);
        }
        return mContext.getResources().getColor(R.color.color_font_gray);
    }
}
