/*
 * Fills a list widget with hidden-danger records taken from a fastjson JSONArray, one JSONObject
 * per row. The widget calls getCount and then getView for each visible position. getView inflates
 * a row or reuses a recycled one, caches the child views in a ViewHolder kept as the view's tag,
 * and writes each field from the record's keys, showing "-" when a value is missing or empty.
 * setData swaps the whole array and calls notifyDataSetChanged, so the widget asks for its rows
 * again. Rows alternate white and gray by position, and the status text colour follows
 * ReformStatusId.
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

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.regex.Pattern;

//隐患列表
public class HiddenDangerAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Backs every row: getCount returns its size and getView reads the element at the row's
     * position, so it must be non-null before the adapter is attached to a list.
     */
    private JSONArray dataList;
    private ItemClickListener itemClickListener;

    public interface ItemClickListener {
        void clickCallBack(int position);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public HiddenDangerAdapter(Context context, JSONArray dataList) {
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
        // Returns the position boxed as an Integer, not the record, so getItem(3) yields 3; the
        // row data is reached only through dataList.
        return i;
    }

    @Override
    public long getItemId(int i) {
        // The id equals the position, so ids shift whenever setData supplies a different array.
        return i;
    }

    public void setData(JSONArray hiddenDanger) {
        // Keeps the caller's array by reference; the notify call that follows makes the attached
        // list call getCount and getView again.
        this.dataList = hiddenDanger;
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // The record is fetched before the inflate-or-reuse branch, so fresh and recycled rows are
        // both filled from the current position.
        final JSONObject jsonObject = dataList.getJSONObject(position);
        if (view == null) {
            holder = new ViewHolder();
            // attachToRoot is false: the parent's layout params still apply, but the list adds the
            // view itself.
            view = LayoutInflater.from(mContext).inflate(R.layout.adapter_hidden_danger_list_item,
                    viewGroup, false);
            holder.tv_fix_type = (TextView) view.findViewById(R.id.tv_fix_type);
            holder.tv_check_time = (TextView) view.findViewById(R.id.tv_check_time);
            holder.tv_address = (TextView) view.findViewById(R.id.tv_address);
            holder.tv_status = (TextView) view.findViewById(R.id.tv_status);
            holder.tv_level = (TextView) view.findViewById(R.id.tv_level);
            holder.tv_danger_type = (TextView) view.findViewById(R.id.tv_danger_type);
            holder.tv_finish_time = (TextView) view.findViewById(R.id.tv_finish_time);
            holder.ll_content = (LinearLayout) view.findViewById(R.id.ll_content);
            holder.tv_resource = (TextView) view.findViewById(R.id.tv_resource);

            // Storing the holder as the tag lets a recycled row skip the findViewById lookups.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Both branches set a colour because a recycled row keeps its old background; position 0
        // is white, 1 gray, 2 white.
        if (position % 2 == 0) {
            holder.ll_content.setBackgroundColor(this.mContext.getResources().getColor(R.color.color_white));
        } else {
            holder.ll_content.setBackgroundColor(this.mContext.getResources().getColor(R.color.color_bg_gray));
        }

        // fastjson's getString returns null for an absent key, which this check handles. Codes 50,
        // 30 and 40 give color_level_0, 20 gives color_level_1, and 10 or any other code gives
        // color_level_2. An absent id gives color_font_black.
        if (jsonObject.getString("ReformStatusId") != null) {
            String reformStatus = jsonObject.getString("ReformStatusId");
            if (reformStatus.equals("50") || reformStatus.equals("30") || reformStatus.equals("40")) {
                holder.tv_status.setTextColor(mContext.getResources().getColor(R.color.color_level_0));

            } else if (reformStatus.equals("20")) {
                holder.tv_status.setTextColor(mContext.getResources().getColor(R.color.color_level_1));

            } else if (reformStatus.equals("10")) {
                holder.tv_status.setTextColor(mContext.getResources().getColor(R.color.color_level_2));

            } else {
                holder.tv_status.setTextColor(mContext.getResources().getColor(R.color.color_level_2));

            }
        } else {
            holder.tv_status.setTextColor(mContext.getResources().getColor(R.color.color_font_black));
        }

        // String concatenation turns an absent Name or HazardArea into the text null.
        holder.tv_address.setText(jsonObject.getString("Name") + "-" + jsonObject.getString("HazardArea"));
        holder.tv_status.setText(jsonObject.getString("ReformStatusName"));//整改状态Name
        // fastjson's getIntValue yields 0 for an absent key, so a record without Serious shows the
        // general level; any non-zero value shows the major level.
        if (jsonObject.getIntValue("Serious") == 0) {
            holder.tv_level.setText("隐患级别: 一般隐患");
        } else {
            holder.tv_level.setText("隐患级别: 重大隐患");
        }

        // A null value and an empty value both show "-".
        if (jsonObject.getString("ReformTypeName") != null) {
            if (jsonObject.getString("ReformTypeName").equals("")) {
                holder.tv_fix_type.setText("整改类型: -");
            } else {
                holder.tv_fix_type.setText("整改类型: " + jsonObject.getString("ReformTypeName"));
            }
        } else {
            holder.tv_fix_type.setText("整改类型: -");
        }

        if (jsonObject.getString("CheckDate") != null) {
            if (jsonObject.getString("CheckDate").equals("")) {
                holder.tv_check_time.setText("排查日期: -");
            } else {
                // Keeps only the first ten characters, e.g. "YYYY-MM-DD hh:mm:ss" becomes
                // "YYYY-MM-DD"; a non-empty value shorter than ten characters throws
                // StringIndexOutOfBoundsException.
                holder.tv_check_time.setText("排查日期: " + jsonObject.getString("CheckDate").substring(0, 10));
            }
        } else {
            holder.tv_check_time.setText("排查日期: -");
        }
        if (jsonObject.getString("ReformedDate") != null) {
            if (!jsonObject.getString("ReformedDate").equals("")) {
                // Same ten-character cut as CheckDate, with the same length requirement.
                holder.tv_finish_time.setText("完成日期: " + jsonObject.getString("ReformedDate").substring(0, 10));
            } else {
                holder.tv_finish_time.setText("完成日期: -");
            }
        } else {
            holder.tv_finish_time.setText("完成日期: -");
        }
        if (jsonObject.getString("HazardTypeName") != null) {
            if (!jsonObject.getString("HazardTypeName").equals("")) {
                holder.tv_danger_type.setText("隐患类别: " + jsonObject.getString("HazardTypeName"));
            } else {
                holder.tv_danger_type.setText("隐患类别: -");
            }
        } else {
            holder.tv_danger_type.setText("隐患类别: -");
        }
        if (jsonObject.getString("HazardSourceName") != null) {
            if (!jsonObject.getString("HazardSourceName").equals("")) {
                holder.tv_resource.setText("隐患来源: " + jsonObject.getString("HazardSourceName"));

            } else {
                holder.tv_resource.setText("隐患来源: -");

            }
        } else {
            holder.tv_resource.setText("隐患来源: -");
        }
        return view;
    }


    /**
     * One instance per inflated row, holding that row's child views for reuse.
     */
    private static class ViewHolder {
        TextView tv_address;
        TextView tv_status;//整改状态Name
        TextView tv_level;//隐患级别
        TextView tv_danger_type;//隐患类别
        TextView tv_fix_type;//整改类型
        TextView tv_check_time;//排查日期
        TextView tv_finish_time;//完成日期
        LinearLayout ll_content;
        TextView tv_resource;

    }

    /**
     * Always gives two decimals, rounding half up, e.g. 3.14159 gives "3.14", 2.5 gives "2.50" and
     * 0.125 gives "0.13".
     */
    public String formatNumber(double number) {
        DecimalFormat df = new DecimalFormat("0.00");// 设置保留位数
        df.setRoundingMode(RoundingMode.HALF_UP);
        return df.format(number);
    }

    /**
     * Matches an optional sign, one or more digits and an optional fraction of at least one digit:
     * "-12.5" matches, while "12.", ".5" and "" do not. The pattern is compiled again on each
     * call.
     */
    private boolean isDigital(String target) {
        Pattern pattern = Pattern.compile("^[-+]?[0-9]+(\\.[0-9]+)?$");
        return pattern.matcher(target).matches();
    }
}
