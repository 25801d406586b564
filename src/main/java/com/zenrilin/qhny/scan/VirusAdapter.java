/*
 * Binds App objects to rows of list_item_virus, reusing row views through a ViewHolder kept as the
 * view's tag. Each row shows the system name, the name, a status name coloured by statusId, the
 * condition and the result. A tap on the row's content area reports its position to the registered
 * ItemClickListener.
 */
package com.zenrilin.qhny.scan;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrilin.qhny.R;

import java.util.List;

/**
 * 检测项列表适配器
 *
 */
public class VirusAdapter extends MyBaseAdapter<App> {


    public VirusAdapter(Context context, List<App> datas) {
        super(context, datas);
    }

    private ItemClickListener itemClickListener;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        App app = getItem(position);
        ViewHolder holder = null;

        // A row is inflated only when no recycled view is passed in; a recycled view already
        // carries its holder as the tag.
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.list_item_virus, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv_number.setText(app.getSystemName());
        holder.tvName.setText(app.getName());

        String status = app.getStatusId();
        // statusId "1" gives green text, "0" red and any other value grey; statusId must not be
        // null because equals is called on it.
        if (status.equals("1")) {
            holder.tv_status.setTextColor(Color.parseColor("#1BA73A"));
        } else if (status.equals("0")) {
            holder.tv_status.setTextColor(Color.parseColor("#E93E61"));
        } else {
            holder.tv_status.setTextColor(Color.parseColor("#999999"));
        }
        holder.tv_status.setText(app.getStatusName());
        holder.tv_need.setText(app.getCondition());
        holder.tv_result.setText(app.getResult());

        // A new listener is set on every bind so a recycled row reports its current position, not
        // the one it was first made for. itemClickListener is read when the row is tapped, so
        // setItemClickListener must run before any tap.
        holder.ll_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.numberCallBack(position);
            }
        });
        return convertView;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Receives the adapter position of the tapped row.
     */
    public interface ItemClickListener {
        void numberCallBack(int position);
    }

    /**
     * Holds the row's child views so each bind skips the lookups; VirusHisAdapter uses this holder
     * too.
     */
    static class ViewHolder {
        TextView tvName;
        TextView tv_status;
        TextView tv_number;
        TextView tv_need;
        TextView tv_result;
        LinearLayout ll_content;

        public ViewHolder(View convertView) {
            tvName = (TextView) convertView.findViewById(R.id.tv_name);
            tv_status = (TextView) convertView.findViewById(R.id.tv_status);
            tv_number = (TextView) convertView.findViewById(R.id.tv_number);
            tv_need = (TextView) convertView.findViewById(R.id.tv_need);
            tv_result = (TextView) convertView.findViewById(R.id.tv_result);
            ll_content = (LinearLayout) convertView.findViewById(R.id.ll_content);
        }
    }
}
