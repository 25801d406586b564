/*
 * Renders a fastjson array of records as striped rows showing Code, Address and a status text. The
 * status text is coloured by StatusId. getView recycles rows through a tagged ViewHolder and
 * attaches two click handlers: the code view reports the row position and the status view reports
 * the record. setData replaces the array and redraws. setItemClickListener must run first, since
 * the handlers do not check for null.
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

public class ExceptionAdapter extends BaseAdapter {
    private Context mContext;
    private JSONArray dataList;
    private ItemClickListener itemClickListener;
    public ExceptionAdapter(Context context, JSONArray data) {
        mContext = context;
        dataList = data;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        // Gives back the position, not the record.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setData(JSONArray data) {
        this.dataList = data;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Address, Code, StatusId and ShowText must all be present, because a null from getString
        // would make the equals calls below throw.
        final JSONObject bean = this.dataList.getJSONObject(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_exception_list_item, parent, false);
            holder.number = convertView.findViewById(R.id.number);
            holder.address = convertView.findViewById(R.id.address);
            holder.property = convertView.findViewById(R.id.property);
            holder.ll_content = convertView.findViewById(R.id.ll_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
            holder.address.setText(bean.getString("Address"));
            holder.number.setText(bean.getString("Code"));
            // numberCallBack receives only the position, so a listener that needs the record must
            // look it up in its own copy of the data.
            holder.number.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemClickListener.numberCallBack(position);
                }
            });
            // alternate row background
            if (position%2==0){
                // Even positions such as 0 and 2 are white; for position 3, 3 % 2 = 1, so the row
                // takes the gray branch.
                holder.ll_content.setBackgroundColor(mContext.getResources().getColor(R.color.color_white));
            }else {
                holder.ll_content.setBackgroundColor(mContext.getResources().getColor(R.color.color_bg_gray));
            }
            // StatusId is compared as a string. "1" and "2" each get their own level colour, "3",
            // "4", "5", "20" and "23" share the third, and anything else, including an empty
            // string, is gray.
            if (bean.getString("StatusId").equals("1")) {
                holder.property.setTextColor(mContext.getResources().getColor(R.color.color_level_0));
            } else if (bean.getString("StatusId").equals("2")) {
                holder.property.setTextColor(mContext.getResources().getColor(R.color.color_level_1));
            } else if (bean.getString("StatusId").equals("20") || bean.getString("StatusId").equals("3") || bean.getString("StatusId").equals("4") || bean.getString("StatusId").equals("5") || bean.getString("StatusId").equals("23")) {
                holder.property.setTextColor(mContext.getResources().getColor(R.color.color_level_2));
            } else {
                holder.property.setTextColor(mContext.getResources().getColor(R.color.color_font_gray));
            }

        // An empty ShowText shows an em-dash, while the colour chosen above still applies.
        if (bean.getString("ShowText").equals("")) {
            holder.property.setText("—");
        } else {
            holder.property.setText(bean.getString("ShowText"));
        }
        // Rebound on every bind so the captured bean matches the current row.
        holder.property.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClickListener.propertyCallBack(bean);
            }
        });
        return convertView;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
    private boolean isDigital(String str){
        Pattern pattern = Pattern.compile("^[-+]?[0-9]+(\\.[0-9]+)?$");
        return pattern.matcher(str).matches();
    }

    /**
     * numberCallBack carries an index and propertyCallBack carries the record itself.
     */
    static public interface ItemClickListener{
        public void numberCallBack(int position);
        public void propertyCallBack(JSONObject bean);
    }

    private static class ViewHolder{
        TextView number,address,property;
        LinearLayout ll_content;

    }
}
