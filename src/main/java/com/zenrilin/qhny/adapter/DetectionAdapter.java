/*
 * Binds a fastjson array of detection records to list rows, one JSONObject per row picked by
 * position. setData swaps the array and asks the list to redraw. getView then inflates or recycles
 * a row and fills it from the record. It sets the code, the address and the result text, shades
 * alternate rows, and colours the result by StatusId. Taps on the code and on the result are
 * passed by position to the ItemClickListener, which must be set through setItemClickListener
 * before either view is tapped.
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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 检测列表页适配器
 */
public class DetectionAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Read on every getCount and getView call. getCount calls size() on it, so the array must be
     * non-null from construction on.
     */
    private JSONArray dataList;   //绑定的数据源
    private ItemClickListener itemClickListener; //控件点击事件接口

    //构造器
    public DetectionAdapter(Context context, JSONArray dataList){
        this.mContext=context;
        this.dataList=dataList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the record. Callers that need the data read it from
        // their own array by position.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Replacing the array and then calling notifyDataSetChanged makes the list query getCount
     * again and rebind the visible rows from the new data.
     */
    public void setData(JSONArray dataList) {
        this.dataList=dataList;
        notifyDataSetChanged();
    }

    //列表子布局视图控件
    private static class ViewHolder {
        TextView number;
        TextView property;
        TextView address;
        LinearLayout ll_content;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        //赋值每个子布局控件的操作
        final JSONObject jsonObject =  dataList.getJSONObject(position);
        //复用convertView
        if (convertView == null) {
            // A row is inflated only when no recycled view is offered. Its child views are looked
            // up once and kept in the tag, so later binds skip findViewById.
            holder = new ViewHolder();
            //获取列表子布局文件视图
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_decetion_list_item, parent, false);
            //赋值子布局控件并存入holder
            holder.number = (TextView) convertView.findViewById(R.id.number);
            holder.address = (TextView) convertView.findViewById(R.id.address);
            holder.property = (TextView) convertView.findViewById(R.id.property);
            holder.ll_content = (LinearLayout) convertView.findViewById(R.id.ll_content);
            convertView.setTag(holder);
        } else {
            // A recycled row keeps the holder from its first inflation. Every field below must
            // therefore be set again on each bind, or it keeps the previous row's values.
            holder = (ViewHolder) convertView.getTag();
        }

        //开始显示控件
        holder.address.setText(jsonObject.getString("Address"));
        holder.number.setText(jsonObject.getString("Code"));
        // The listener is created again on each bind so it captures the current position, not the
        // position the recycled view was first built for.
        holder.number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //监听编号点击
                itemClickListener.numberCallBack(position);
            }
        });

        //对列表奇偶行添加不同的背景颜色
        if (position % 2 == 0) {
            // Even positions are white and odd ones gray, so rows 0 and 2 are white and row 1 is
            // gray. Both branches set a colour because a recycled row still carries its old one.
            holder.ll_content.setBackgroundColor(mContext.getResources().getColor(R.color.color_white));
        } else {
            holder.ll_content.setBackgroundColor(mContext.getResources().getColor(R.color.color_bg_gray));
        }

        //根据到数据的数据状态码定义不同状态的显示样式
        String statusId = jsonObject.getString("StatusId");
        // StatusId "1" takes the level 0 colour and "2" takes level 1. Any of "20", "3", "4", "5"
        // or "23" takes level 2, and any other value, such as "6", falls back to the gray font
        // colour. The comparisons call equals on StatusId, so the key must be present.
        if (statusId.equals("1")) {
            holder.property.setTextColor(mContext.getResources().getColor(R.color.color_level_0));
        } else if (statusId.equals("2")) {
            holder.property.setTextColor(mContext.getResources().getColor(R.color.color_level_1));
        } else if (statusId.equals("20") || statusId.equals("3") || statusId.equals("4") || statusId.equals("5")|| statusId.equals("23")) {
            holder.property.setTextColor(mContext.getResources().getColor(R.color.color_level_2));
        } else {
            holder.property.setTextColor(mContext.getResources().getColor(R.color.color_font_gray));
        }

        //无显示文本时显示占位符
        if(jsonObject.getString("ShowText").equals("")){
            // An empty ShowText shows an em dash instead of a blank cell. ShowText must be
            // present, because equals is called on it.
            holder.property.setText("—");
        }else{
            holder.property.setText(jsonObject.getString("ShowText"));
        }
        holder.property.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //监听检测结果点击
                itemClickListener.propertyCallBack(position);
            }
        });

        return convertView;
    }

    //控件点击事件接口定义
    public interface ItemClickListener {
        /**
         * Both callbacks receive the adapter position as bound in getView.
         */
        void propertyCallBack(int position);

        void numberCallBack(int position);
    }

    //控件点击事件暴露
    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    //判断是否为数字
    private boolean isDigital(String str) {
        // Accepts an optional sign, then one or more digits, then an optional fraction with at
        // least one digit. "-12" and "+3.5" match, while "3." and ".5" do not.
        String reg = "^[-+]?[0-9]+(\\.[0-9]+)?$";
        Pattern pattern = Pattern.compile(reg);
        Matcher matcher = pattern.matcher(str);
        if (matcher.matches()) {
            return true;
        } else {
            return false;
        }
    }
}
