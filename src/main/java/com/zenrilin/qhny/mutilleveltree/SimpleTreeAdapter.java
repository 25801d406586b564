/*
 * Draws each tree row for TreeListViewAdapter, which picks the visible node and indents the
 * returned view by level. Each row shows an expand or collapse icon for nodes with children, the
 * node's name and a check box. Ticking a box makes that node the only checked node in the whole
 * tree, redraws the list, and passes the node to the SelectListener. Row taps that expand branches
 * or select leaves stay with the base class; only the check box goes through this class.
 */
package com.zenrilin.qhny.mutilleveltree;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrilin.qhny.R;
import com.zenrilin.qhny.mutilleveltree.library.Node;
import com.zenrilin.qhny.mutilleveltree.library.TreeListViewAdapter;

import java.util.List;

/**
 * Tree rows of an expand/collapse icon, the node's name and a check box; ticking the box selects
 * that node through the SelectListener.
 */
public class SimpleTreeAdapter extends TreeListViewAdapter {
    private int iconExpand;
    private int iconCollapse;
    private SelectListener selectListener;

    public interface SelectListener {
        void onSelected(Node node);
    }

    /**
     * iconExpand and iconCollapse are drawable resource ids. The base constructor builds and
     * filters the tree before the icons are stored.
     */
    public SimpleTreeAdapter(ListView tree, Context context, List<Node> datas, int defaultExpandLevel,
                             int iconExpand, int iconCollapse) {
        super(tree, context, datas, defaultExpandLevel);
        this.iconExpand = iconExpand;
        this.iconCollapse = iconCollapse;
    }

    public void setSelectListener(SelectListener selectListener) {
        this.selectListener = selectListener;
    }

    @Override
    public View getConvertView(final Node node, int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_tree, parent, false);
            holder = new ViewHolder();
            holder.icon = convertView.findViewById(R.id.iv_tree_icon);
            holder.label = convertView.findViewById(R.id.tv_tree_name);
            holder.checkBox = convertView.findViewById(R.id.cb_tree_select);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (node.isLeaf()) {
            // INVISIBLE rather than GONE keeps the icon's space, so leaf names line up with their
            // siblings' names.
            holder.icon.setVisibility(View.INVISIBLE);
        } else {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(node.isExpand() ? iconExpand : iconCollapse);
        }
        holder.label.setText(node.getName());
        holder.checkBox.setChecked(node.isChecked());
        // A new listener is set on each bind so that a recycled row acts on the node it now shows,
        // not the node it was first made for.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears every node, shown or hidden, so only one stays checked. Checking B after
                // A unchecks A even if A sits in a collapsed branch.
                for (Node n : mAllNodes) {
                    n.setChecked(false);
                }
                node.setChecked(true);
                // Redraws so the other visible rows drop their ticks.
                notifyDataSetChanged();
                if (selectListener != null) {
                    selectListener.onSelected(node);
                }
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        ImageView icon;
        TextView label;
        CheckBox checkBox;
    }
}
