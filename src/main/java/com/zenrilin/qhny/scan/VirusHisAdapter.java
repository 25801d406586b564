/*
 * Binds App objects to rows of list_item_virus_his, a history view of the same data, reusing
 * VirusAdapter's holder and click callback type. Unlike VirusAdapter, statusId colours the result
 * text, the status name goes into tv_need and the condition is not shown. A tap on the row content
 * reports its position to the registered listener.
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
 * 历史检测项列表适配器
 *
 */
public class VirusHisAdapter extends MyBaseAdapter<App> {


    public VirusHisAdapter(Context context, List<App> datas) {

        super(context, datas);
    }

    /**
     * Typed as VirusAdapter's interface, so one callback object can be registered with both
     * adapters.
     */
    private VirusAdapter.ItemClickListener itemClickListener;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        App app = getItem(position);
        VirusAdapter.ViewHolder holder = null;

        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.list_item_virus_his, null);
            // VirusAdapter's holder also looks up tv_status, which this method never touches.
            holder = new VirusAdapter.ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (VirusAdapter.ViewHolder) convertView.getTag();
        }

        holder.tv_number.setText(app.getSystemName());
        holder.tvName.setText(app.getName());

        String status = app.getStatusId();
        // Same colour rule as VirusAdapter, "1" green, "0" red and anything else grey, but applied
        // to the result text here.
        if (status.equals("1")) {
            holder.tv_result.setTextColor(Color.parseColor("#1BA73A"));
        } else if (status.equals("0")) {
            holder.tv_result.setTextColor(Color.parseColor("#E93E61"));
        } else {
            holder.tv_result.setTextColor(Color.parseColor("#999999"));
        }

        holder.tv_need.setText(app.getStatusName());
        holder.tv_result.setText(app.getResult());

        // Set on every bind so a recycled row reports its current position; a tap before
        // setItemClickListener has run finds no listener set.
        holder.ll_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.numberCallBack(position);
            }
        });
        return convertView;
    }

    public void setItemClickListener(VirusAdapter.ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    static class ViewHolder {
        TextView tvName;

        TextView tv_number;
        TextView tv_need;
        TextView tv_result;
        LinearLayout ll_content;

        public ViewHolder(View convertView) {
            tvName = (TextView) convertView.findViewById(R.id.tv_name);

            tv_number = (TextView) convertView.findViewById(R.id.tv_number);
            tv_need = (TextView) convertView.findViewById(R.id.tv_need);
            tv_result = (TextView) convertView.findViewById(R.id.tv_result);
            ll_content = (LinearLayout) convertView.findViewById(R.id.ll_content);
        }
    }

    public interface ItemClickListener {
        void numberCallBack(int position);
    }
}
