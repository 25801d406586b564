/*
 * Adapter for the left-hand list of a two-level picker built from FilterTwoEntity items; each row
 * shows the entity's type. setSelectedEntity marks one entity and redraws, so that row shows the
 * primary colour on white while the others show dark text on grey.
 */
package com.zenrilin.qhny.filter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrilin.qhny.R;
import com.zenrilin.qhny.filter.model.FilterTwoEntity;

import java.util.List;

/**
 * Left column of the two-level device picker: the groups; the selected one is shown on white in
 * the primary colour, the others on grey.
 */
public class FilterLeftAdapter extends BaseAdapter {

    private Context mContext;
    private List<FilterTwoEntity> list;
    private FilterTwoEntity selectedEntity;

    public FilterLeftAdapter(Context context, List<FilterTwoEntity> list) {
        this.mContext = context;
        this.list = list;
    }

    public void setSelectedEntity(FilterTwoEntity entity) {
        this.selectedEntity = entity;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the column shows no rows rather than failing.
        return list == null ? 0 : list.size();
    }

    @Override
    public FilterTwoEntity getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // There is no holder here, so findViewById runs on every bind.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_filter_one, parent, false);
        }
        TextView tv_name = convertView.findViewById(R.id.tv_name);
        FilterTwoEntity entity = list.get(position);
        tv_name.setText(entity.getType());
        // Compared by reference, so the marked entity must be the very object in list; an equal
        // copy would not be highlighted.
        boolean selected = entity == selectedEntity;
        tv_name.setTextColor(mContext.getResources().getColor(selected ? R.color.colorPrimary : R.color.font_black_2));
        // Both colours are set on every bind because a recycled row may carry the previous
        // selection's colours.
        convertView.setBackgroundColor(mContext.getResources().getColor(selected ? R.color.color_white : R.color.color_bg_gray));
        return convertView;
    }
}
