/*
 * Binds device archive records from a fastjson array to list rows that can expand. getView fills a
 * summary line with the code, the address and the type. It also fills a detail block whose content
 * depends on TypeId: limit values with a unit when TypeId starts with "1", and two status names
 * otherwise. Each bind collapses the detail block again; a tap on the row toggles it, and a long
 * press passes the position and the row view to the ItemClickListener. Numeric limits go through
 * formatNumber, and absent fields show an em dash.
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

/**
 * 设备档案列表适配器
 */

public class DeviceInfoAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Read by getCount and getView, so it must be non-null before the list first asks for rows.
     */
    private JSONArray dataList;
    private ItemClickListener itemClickListener;

    public DeviceInfoAdapter(Context context, JSONArray dataList) {
        this.mContext = context;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the record.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public void setData(JSONArray dataList) {
        // Replacing the array and then calling notifyDataSetChanged makes the list rebind its
        // visible rows from the new data.
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    /**
     * Caches every child view of the row layout so a recycled row is rebound without any lookups.
     * ll_analog and ll_switch are the two alternative detail blocks, and ll_sub_content is the
     * part that collapses.
     */
    private static class ViewHolder {
        LinearLayout ll_content;
        LinearLayout ll_sub_content;
        TextView tv_device_number;
        TextView tv_device_type;
        TextView tv_device_address;
        TextView tv_unit;
        TextView tv_up_alert;
        TextView tv_up_alarm;
        TextView tv_up_off;
        TextView tv_down_alert;
        TextView tv_down_alarm;
        TextView tv_down_off;
        LinearLayout ll_analog;
        LinearLayout ll_switch;
        TextView tv_status_zero;
        TextView tv_status_one;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final JSONObject jsonObject = dataList.getJSONObject(position);
        // A row is inflated only when no recycled view is offered, and its views are stored in the
        // tag for later binds.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_device_info_list_item, parent, false);
            holder.tv_device_number = (TextView) convertView.findViewById(R.id.tv_device_number);
            holder.tv_device_type = (TextView) convertView.findViewById(R.id.tv_device_type);
            holder.tv_device_address = (TextView) convertView.findViewById(R.id.tv_device_address);
            holder.tv_unit = (TextView) convertView.findViewById(R.id.tv_unit);
            holder.ll_content = (LinearLayout) convertView.findViewById(R.id.ll_content);
            holder.ll_sub_content = (LinearLayout) convertView.findViewById(R.id.ll_sub_content);
            holder.ll_analog = (LinearLayout) convertView.findViewById(R.id.ll_analog);
            holder.ll_switch = (LinearLayout) convertView.findViewById(R.id.ll_switch);
            holder.tv_up_alert = (TextView) convertView.findViewById(R.id.tv_up_alert);
            holder.tv_up_alarm = (TextView) convertView.findViewById(R.id.tv_up_alarm);
            holder.tv_up_off = (TextView) convertView.findViewById(R.id.tv_up_off);
            holder.tv_down_alert = (TextView) convertView.findViewById(R.id.tv_down_alert);
            holder.tv_down_alarm = (TextView) convertView.findViewById(R.id.tv_down_alarm);
            holder.tv_down_off = (TextView) convertView.findViewById(R.id.tv_down_off);
            holder.tv_status_zero = (TextView) convertView.findViewById(R.id.tv_status_zero);
            holder.tv_status_one = (TextView) convertView.findViewById(R.id.tv_status_one);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Even positions get white and odd positions get gray. Both branches set a colour, so a
        // recycled row never keeps the wrong shade.
        if (position % 2 == 0) {
            holder.ll_content.setBackgroundColor(mContext.getResources().getColor(R.color.color_white));
        } else {
            holder.ll_content.setBackgroundColor(mContext.getResources().getColor(R.color.color_bg_gray));
        }

        // A TypeId that starts with "1", such as "101", shows the unit and ll_analog. Any other
        // TypeId, such as "201", shows ll_switch. When TypeId is null, neither branch runs, and
        // the row keeps the visibility it had when it was inflated or last bound.
        if (jsonObject.getString("TypeId") != null) {
            if (jsonObject.getString("TypeId").startsWith("1")) {
                holder.tv_unit.setVisibility(View.VISIBLE);
                holder.ll_analog.setVisibility(View.VISIBLE);
                holder.ll_switch.setVisibility(View.GONE);
            } else {
                holder.tv_unit.setVisibility(View.GONE);
                holder.ll_analog.setVisibility(View.GONE);
                holder.ll_switch.setVisibility(View.VISIBLE);
            }
        }

        // Code and address share one line, so Code "7" with Address "Hall" gives "(7) Hall".
        holder.tv_device_number.setText("(" + jsonObject.getString("Code") + ") " + jsonObject.getString("Address"));

        // A null TypeName and an empty one both show the em dash. The unit below follows the same
        // rule.
        if (jsonObject.getString("TypeName") == null || jsonObject.getString("TypeName").equals("")) {
            holder.tv_device_type.setText("类型: —");
        } else {
            holder.tv_device_type.setText("类型: " + jsonObject.getString("TypeName"));
        }

        if (jsonObject.getString("TypeUnit") == null || jsonObject.getString("TypeUnit").equals("")) {
            holder.tv_unit.setText("单位: —");
        } else {
            holder.tv_unit.setText("单位: " + jsonObject.getString("TypeUnit"));
        }

        // getFloat returns null when the key is missing, and then the dash is shown. A present
        // value is widened to double and formatted to two decimals. The same pattern repeats for
        // the five limits below.
        if (jsonObject.getFloat("UWring") == null) {
            holder.tv_up_alert.setText("上限预警: —");
        } else {
            holder.tv_up_alert.setText("上限预警: " + formatNumber(jsonObject.getFloat("UWring")));
        }

        if (jsonObject.getFloat("DWring") == null) {
            holder.tv_down_alert.setText("下限预警: —");
        } else {
            holder.tv_down_alert.setText("下限预警: " + formatNumber(jsonObject.getFloat("DWring")));
        }

        if (jsonObject.getFloat("UAlarm") == null) {
            holder.tv_up_alarm.setText("上限报警: —");
        } else {
            holder.tv_up_alarm.setText("上限报警: " + formatNumber(jsonObject.getFloat("UAlarm")));
        }

        if (jsonObject.getFloat("DAlarm") == null) {
            holder.tv_down_alarm.setText("下限报警: —");
        } else {
            holder.tv_down_alarm.setText("下限报警: " + formatNumber(jsonObject.getFloat("DAlarm")));
        }

        if (jsonObject.getFloat("UCut") == null) {
            holder.tv_up_off.setText("上限断电: —");
        } else {
            holder.tv_up_off.setText("上限断电: " + formatNumber(jsonObject.getFloat("UCut")));
        }

        if (jsonObject.getFloat("DCut") == null) {
            holder.tv_down_off.setText("下限断电: —");
        } else {
            holder.tv_down_off.setText("下限断电: " + formatNumber(jsonObject.getFloat("DCut")));
        }

        // The status names are checked only for null, so an empty string shows as blank text, not
        // as a dash.
        if (jsonObject.getString("V1StatusName") == null) {
            holder.tv_status_zero.setText("—");
        } else {
            holder.tv_status_zero.setText(jsonObject.getString("V1StatusName"));
        }

        if (jsonObject.getString("V2StatusName") == null) {
            holder.tv_status_one.setText("—");
        } else {
            holder.tv_status_one.setText(jsonObject.getString("V2StatusName"));
        }


        // A final copy of the holder lets the anonymous listeners below reach this row's views.
        final ViewHolder viewHolder = holder;
        // Collapsing on every bind means a recycled row never opens already expanded with another
        // record's details.
        holder.ll_sub_content.setVisibility(View.GONE);
        holder.ll_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isShown is true only when the block and all of its ancestors are visible. So a
                // hidden block flips to VISIBLE, and a visible one flips to GONE.
                if (viewHolder.ll_sub_content.isShown()) {
                    viewHolder.ll_sub_content.setVisibility(View.GONE);
                } else {
                    viewHolder.ll_sub_content.setVisibility(View.VISIBLE);
                }
            }
        });

        holder.ll_content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Requires a listener set through setItemClickListener. It passes the position as
                // bound and the row's ll_content view.
                itemClickListener.longCallBack(position, viewHolder.ll_content);
                // Returning true consumes the long press, so the click toggle above does not also
                // run when the finger is lifted.
                return true;
            }
        });

        return convertView;
    }


    public interface ItemClickListener {
        void longCallBack(int position, View targetView);

        void numberCallBack(int position);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Formats to exactly two decimals, rounding half up. For example, 3.14159 gives "3.14", 12.5
     * gives "12.50" and 0.125 gives "0.13". The pattern keeps the leading zero, so 0.5 gives
     * "0.50".
     */
    public String formatNumber(double number) {
        DecimalFormat df = new DecimalFormat("0.00");
        df.setRoundingMode(RoundingMode.HALF_UP);
        String value = df.format(number);
        return value;
    }
}
