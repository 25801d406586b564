/*
 * Lists one row per JSON object with a device code and address, a type, a peak value and a
 * start-to-end time range. getView reuses recycled rows through the tagged ViewHolder and shows
 * "—" in place of each empty field it checks. setData replaces the backing array and triggers a
 * redraw. formatNumber and isDigital are helpers that getView does not call.
 */
package com.zenrilin.qhny.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenrilin.qhny.R;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.regex.Pattern;

public class ScanGasAdapter extends BaseAdapter {
    private JSONArray dataList;
    private Context mContext;
    private ItemClickListener itemClickListener;

    public ScanGasAdapter(Context context, JSONArray itemList) {
        this.mContext = context;
        this.dataList = itemList;
    }

    @Override
    public int getCount() {
        // The row count is the array size, so an empty array shows no rows.
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the row's JSON object.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setData(JSONArray itemList) {
        // Keeps the caller's array by reference and asks the list to redraw from it.
        this.dataList = itemList;
        notifyDataSetChanged();//刷新适配器
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        final JSONObject jsonObject = dataList.getJSONObject(position);

        // Reusing the tagged ViewHolder skips the view lookups for recycled rows.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_scan_gas_list_item, parent, false);
            holder.tv_start_time = convertView.findViewById(R.id.tv_start_time);
            holder.tv_device_number = convertView.findViewById(R.id.tv_device_number);
            holder.tv_max_value = convertView.findViewById(R.id.tv_max_value);
            holder.tv_type = convertView.findViewById(R.id.tv_type);
            holder.ll_content = convertView.findViewById(R.id.ll_content);
            convertView.setTag(holder);
        }
        // Joins code and address as "(code)address": Code "A1" and Address "B2" give "(A1)B2".
        holder.tv_device_number.setText("(" + jsonObject.getString("Code") + ")" + jsonObject.getString("Address"));
        // An empty or missing value shows the placeholder.
        if (TextUtils.isEmpty(jsonObject.getString("TypeName"))) {
            holder.tv_type.setText("类型: —");
        } else {
            holder.tv_type.setText("类型: " + jsonObject.getString("TypeName"));
        }
        if (TextUtils.isEmpty(jsonObject.getString("MaxValue"))) {
            holder.tv_max_value.setText("期间最值: —");
        } else {
            holder.tv_max_value.setText("期间最值: " + jsonObject.getString("MaxValue"));
        }
        // Only STime decides the placeholder; ETime is not tested, so it is joined as read
        // whenever STime has text.
        if (TextUtils.isEmpty(jsonObject.getString("STime"))) {
            holder.tv_start_time.setText("—   到   —");
        } else {
            holder.tv_start_time.setText(jsonObject.getString("STime") + "   到   " + jsonObject.getString("ETime"));
        }

        return convertView;
    }

    private static class ViewHolder {
        TextView tv_start_time;
        TextView tv_device_number;
        TextView tv_max_value;
        TextView tv_type;
        LinearLayout ll_content;
    }

    public interface ItemClickListener {                // 接口
        void clickCallBack(int pos);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Rounds half up to two decimals with the default locale's symbols: 2.125 gives "2.13", 1.5
     * gives "1.50".
     */
    public String formatNumber(double number) {
        DecimalFormat df = new DecimalFormat("0.00");//格式化小数
        df.setRoundingMode(RoundingMode.HALF_UP);  // 四舍五入
        return df.format(number);//返回的是String类型的
    }

    /**
     * Matches an optional sign, digits and an optional fraction with at least one digit: "-12.5"
     * matches, while "12." and ".5" do not.
     */
    private boolean isDigital(String value) {
        Pattern pattern = Pattern.compile("^[-+]?[0-9]+(\\.[0-9]+)?$");
        if (pattern.matcher(value).matches()) {
            return true;
        } else {
            return false;
        }
    }
}
