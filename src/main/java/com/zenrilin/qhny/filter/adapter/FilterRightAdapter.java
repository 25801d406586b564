/*
 * Shows the key of each FilterEntity in the list passed at construction, one row each, with the
 * selected entity in colorPrimary and the rest in font_black_2. The list can't be swapped later.
 * Only setSelectedEntity changes what is drawn, and it redraws the list.
 */
package com.zenrilin.qhny.filter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrilin.qhny.R;
import com.zenrilin.qhny.filter.model.FilterEntity;

import java.util.List;

/**
 * Right column of the two-level device picker: the rows of the chosen group; the selected one is
 * shown in the primary colour.
 */
public class FilterRightAdapter extends BaseAdapter {

    private Context mContext;
    private List<FilterEntity> list;
    private FilterEntity selectedEntity;

    public FilterRightAdapter(Context context, List<FilterEntity> list) {
        this.mContext = context;
        this.list = list;
    }

    /**
     * getView compares by reference, so pass the very object from the list. Null clears the
     * highlight.
     */
    public void setSelectedEntity(FilterEntity entity) {
        this.selectedEntity = entity;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list gives an empty column rather than a crash.
        return list == null ? 0 : list.size();
    }

    @Override
    public FilterEntity getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Reuses the one-column row layout, and a recycled row gets its text and colour reset
            // below.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_filter_one, parent, false);
        }
        TextView tv_name = convertView.findViewById(R.id.tv_name);
        FilterEntity entity = list.get(position);
        tv_name.setText(entity.getKey());
        tv_name.setTextColor(mContext.getResources().getColor(entity == selectedEntity ? R.color.colorPrimary : R.color.font_black_2));
        return convertView;
    }
}
