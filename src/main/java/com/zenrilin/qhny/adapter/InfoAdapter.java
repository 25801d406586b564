/*
 * Lists inspection items from a fastjson JSONArray. Each row shows InspectItem in number, DesTxt
 * in address, and in property a normal or abnormal label coloured from IsOK. getView inflates or
 * reuses the row through a ViewHolder tag, alternates white and gray backgrounds, and binds these
 * fields. setData replaces the array and notifies the list to rebind.
 */
package com.zenrilin.qhny.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenrilin.qhny.R;

import java.util.regex.Pattern;

//信息列表
public class InfoAdapter extends BaseAdapter {
    private Context mContext;
    private JSONArray dataList;
    private ItemClickListener itemClickListener;

    /**
     * Declares two position callbacks, one named for the number cell and one for the property
     * cell.
     */
    public interface ItemClickListener {
        void numberCallBack(int position);

        void propertyCallBack(int position);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public InfoAdapter(Context context, JSONArray dataList) {
        super();
        this.mContext = context;
        this.dataList = dataList;

    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position, not the JSONObject.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public void setData(JSONArray hiddenDanger) {
        this.dataList = hiddenDanger;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Fetched before the view branch so recycled rows bind to the current record.
        JSONObject jsonObject = dataList.getJSONObject(position);
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.adapter_info_list_item,
                    viewGroup, false);
            holder.number = (TextView) view.findViewById(R.id.number);
            holder.address = view.findViewById(R.id.address);
            holder.property = view.findViewById(R.id.property);
            holder.ll_content = view.findViewById(R.id.ll_content);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.address.setText(jsonObject.getString("DesTxt"));
        holder.number.setText(jsonObject.getString("InspectItem"));
        // setOnClickListener also marks the view clickable, so a tap on the number is handled by
        // that view instead of reaching the list row.
        holder.number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Both colours are set explicitly because a recycled row keeps its previous background.
        if (position % 2 == 0) {
            holder.ll_content.setBackgroundColor(this.mContext.getResources().getColor(R.color.color_white));
        } else {
            holder.ll_content.setBackgroundColor(this.mContext.getResources().getColor(R.color.color_bg_gray));
        }
        // IsOK must be present since equals is called on it. "1" gives color_level_0, and any
        // other value, such as "0", gives color_level_2.
        if (jsonObject.getString("IsOK").equals("1")) {
            holder.property.setText("正常");//IsOK为1时正常,否则异常
            holder.property.setTextColor(mContext.getResources().getColor(R.color.color_level_0));

        } else {
            holder.property.setText("异常");
            holder.property.setTextColor(mContext.getResources().getColor(R.color.color_level_2));

        }
        // Like the number cell, this makes the property cell clickable, so it consumes taps inside
        // the row.
        holder.property.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return view;
    }


    /**
     * Caches one row's child views so rebinding skips findViewById.
     */
    private static class ViewHolder {
        TextView number;
        TextView address;
        TextView property;
        LinearLayout ll_content;

    }


    /**
     * Matches a signed integer or decimal: "-3.0" passes, "3." and "" fail.
     */
    private boolean isDigital(String target) {
        Pattern pattern = Pattern.compile("^[-+]?[0-9]+(\\.[0-9]+)?$");
        return pattern.matcher(target).matches();
    }
}
