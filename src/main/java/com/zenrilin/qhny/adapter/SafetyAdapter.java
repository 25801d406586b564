/*
 * Shows a fastjson array of inspection items as striped rows. Each row holds the item and content
 * names, a pass or fail label, the required condition, and the measured result with its unit.
 * getView fills each row from one JSON object, and setData swaps the array and refreshes the list.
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

public class SafetyAdapter extends BaseAdapter {

    private Context mContext;
    private JSONArray dataList;

    private ItemClickListener itemClickListener;

    public interface ItemClickListener {
        void numberCallBack(int position);

        void propertyCallBack(int position);
    }

    public SafetyAdapter(Context context, JSONArray mDatas) {
        mContext = context;
        this.dataList = mDatas;
    }

    @Override
    public int getCount() {
        // The array must be non-null, since its size is the row count.
        return this.dataList.size();
    }

    @Override
    public Object getItem(int position) {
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
        // The row is inflated once and its views are cached in the tag, so recycled rows skip
        // findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.adapter_safety_list_item, parent, false);
            holder.number = (TextView) view.findViewById(R.id.number);
            holder.address = (TextView) view.findViewById(R.id.address);
            holder.property = (TextView) view.findViewById(R.id.property);
            holder.ll_content = view.findViewById(R.id.ll_content);
            holder.tv_need = view.findViewById(R.id.tv_need);
            holder.tv_result = view.findViewById(R.id.tv_result);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        // ItemName fills the view held as address, and ContentName fills the one held as number.
        holder.address.setText(bean.getString("ItemName"));
        holder.number.setText(bean.getString("ContentName"));

        holder.number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });


        // Even positions are white and odd positions grey; both branches set a colour, so a
        // recycled row never keeps another row's background.
        if (position % 2 == 0) {
            holder.ll_content.setBackgroundColor(mContext.getResources().getColor(R.color.color_white));
        } else {
            holder.ll_content.setBackgroundColor(mContext.getResources().getColor(R.color.color_bg_gray));
        }

        //状态设置
        String status = bean.getString("Status");
        // Status "1" shows "达标" (meets the standard) in the level-0 colour, and "0" shows "不达标"
        // (does not meet it) in the level-2 colour. Any other value shows a black dash. Status
        // must be non-null because equals is called on it.
        if (status.equals("1")) {
            holder.property.setText("达标");
            holder.property.setTextColor(mContext.getResources().getColor(R.color.color_level_0));
        } else if (status.equals("0")) {
            holder.property.setText("不达标");
            holder.property.setTextColor(mContext.getResources().getColor(R.color.color_level_2));
        } else {
            holder.property.setText("—");
            holder.property.setTextColor(mContext.getResources().getColor(R.color.color_font_black));
        }

        //判定要求
        if (!bean.getString("Condition").equals("")) {
            holder.tv_need.setText(bean.getString("Condition"));
        } else {
            holder.tv_need.setText("—");
        }

        //检测结果
        if (!bean.getString("InspectValue").equals("")) {
            // The result joins value and unit with no space, e.g. InspectValue "0.8" and Unit "%"
            // give "0.8%"; an empty value shows a dash whatever the unit.
            holder.tv_result.setText(bean.getString("InspectValue") + bean.getString("Unit"));
        } else {
            holder.tv_result.setText("—");
        }

        holder.property.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        return view;

    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Accepts an optional sign, one or more digits and an optional fraction with at least one
     * digit, so "7" and "-0.25" match but "7." and "abc" do not.
     */
    private boolean isDigital(String str) {
        boolean flag;
        Pattern pattern = Pattern.compile("^[-+]?[0-9]+(\\.[0-9]+)?$");
        if (pattern.matcher(str).matches()) {
            flag = true;
        } else {
            flag = false;
        }
        return flag;
    }

    /**
     * Holds the row's views, looked up once when the row is inflated.
     */
    private static class ViewHolder {
        TextView number, address, property, tv_need, tv_result;
        LinearLayout ll_content;

    }
}
