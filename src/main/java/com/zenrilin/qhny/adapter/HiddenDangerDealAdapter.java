/*
 * Lists the handling records of a hidden danger from a fastjson JSONArray, one row per JSONObject,
 * showing operator, action, description and time. getView inflates or reuses a row view and caches
 * its children in a ViewHolder tag. It then alternates white and gray backgrounds by position
 * parity and fills each field, using an em dash for empty values. setData replaces the array and
 * calls notifyDataSetChanged so the list rebinds.
 */
package com.zenrilin.qhny.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenrilin.qhny.R;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.regex.Pattern;

//隐患处理记录列表
public class HiddenDangerDealAdapter extends BaseAdapter {
    private Context mContext;
    private JSONArray dataList;
    private ItemClickListener itemClickListener;

    public interface ItemClickListener {
        void clickCallBack(int position);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public HiddenDangerDealAdapter(Context context, JSONArray dataList) {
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
        // Gives back the position itself rather than the record.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public void setData(JSONArray hiddenDanger) {
        this.dataList = hiddenDanger;
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Read before the inflate-or-reuse branch so recycled rows show the record for the current
        // position.
        final JSONObject jsonObject = dataList.getJSONObject(position);
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.adapter_hidden_danger_deal_list_item,
                    viewGroup, false);
            // iv_header is cached, but getView never sets it, so it keeps whatever the layout
            // defines.
            holder.iv_header = (ImageView) view.findViewById(R.id.iv_header);
            holder.tv_deal_time = (TextView) view.findViewById(R.id.tv_deal_time);
            holder.tv_operator = (TextView) view.findViewById(R.id.tv_operator);
            holder.tv_describe = (TextView) view.findViewById(R.id.tv_describe);
            holder.tv_deal_action = (TextView) view.findViewById(R.id.tv_deal_action);
            holder.ll_content = (LinearLayout) view.findViewById(R.id.ll_content);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Each branch sets a colour so a recycled row never keeps the wrong shade.
        if (position % 2 == 0) {
            holder.ll_content.setBackgroundColor(this.mContext.getResources().getColor(R.color.color_white));
        } else {
            holder.ll_content.setBackgroundColor(this.mContext.getResources().getColor(R.color.color_bg_gray));
        }

        // equals is called directly on OperateUserName, OperName, Descrip and StatusTime, so every
        // record must contain all four keys. An absent key gives null, which throws
        // NullPointerException here.
        if (jsonObject.getString("OperateUserName").equals("")) {
            holder.tv_operator.setText("操作员: —");
        } else {
            holder.tv_operator.setText("操作员: " + jsonObject.getString("OperateUserName"));
        }
        if (jsonObject.getString("OperName").equals("")) {
            holder.tv_deal_action.setText("操作: —");
        } else {
            holder.tv_deal_action.setText("操作: " + jsonObject.getString("OperName"));
        }
        if (jsonObject.getString("Descrip").equals("")) {
            holder.tv_describe.setText("描述: —");
        } else {
            holder.tv_describe.setText("描述: " + jsonObject.getString("Descrip"));
        }
        // StatusTime is shown whole, without the ten-character cut other lists apply.
        if (!jsonObject.getString("StatusTime").equals("")) {
            holder.tv_deal_time.setText(jsonObject.getString("StatusTime"));
        } else {
            holder.tv_deal_time.setText("—");
        }
        return view;
    }


    private static class ViewHolder {
        LinearLayout ll_content;
        TextView tv_deal_time;
        TextView tv_describe;
        TextView tv_operator;
        TextView tv_deal_action;
        ImageView iv_header;

    }

    /**
     * Two decimals with half-up rounding, e.g. 0.125 gives "0.13".
     */
    public String formatNumber(double number) {
        DecimalFormat df = new DecimalFormat("0.00");// 设置保留位数
        df.setRoundingMode(RoundingMode.HALF_UP);
        return df.format(number);
    }

    /**
     * True for signed integers or decimals such as "+7" or "3.50", false for "3." or "".
     */
    private boolean isDigital(String target) {
        Pattern pattern = Pattern.compile("^[-+]?[0-9]+(\\.[0-9]+)?$");
        return pattern.matcher(target).matches();
    }
}
