/*
 * Turns a flat list of Nodes into a tree for a ListView and keeps two lists: mAllNodes holds every
 * node in depth-first order, and mNodes holds the subset now shown, which backs getCount, getItem
 * and getView. setNodes links nodes by pId, orders them, applies the default expand level and
 * filters. A tap on a parent toggles it and refilters, and a tap on a leaf goes to the
 * ItemSelectListener. Subclasses draw each row in getConvertView, and this class indents it by
 * level.
 */
package com.zenrilin.qhny.mutilleveltree.library;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A ListView adapter that shows a flat list of Nodes as a tree: the nodes are linked to their
 * parents by pId, and only the nodes whose ancestors are all expanded are shown. Tapping a node
 * with children expands or collapses it; tapping a leaf reports it to the ItemSelectListener.
 */
public abstract class TreeListViewAdapter extends BaseAdapter {
    protected Context mContext;
    protected LayoutInflater mInflater;
    /** every node, parents before their children */
    protected List<Node> mAllNodes = new ArrayList<>();
    /** the nodes shown now */
    protected List<Node> mNodes = new ArrayList<>();
    private int defaultExpandLevel;
    private ItemSelectListener itemSelectListener;

    public interface ItemSelectListener {
        void onItemSelected(Node node);
    }

    /**
     * The ListView's item click listener is set here, so setting another one later replaces the
     * expand and select handling.
     */
    public TreeListViewAdapter(ListView tree, Context context, List<Node> datas, int defaultExpandLevel) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.defaultExpandLevel = defaultExpandLevel;
        setNodes(datas);
        tree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position counts only shown rows, so it indexes mNodes, not mAllNodes.
                Node node = mNodes.get(position);
                if (node.isLeaf()) {
                    if (itemSelectListener != null) {
                        itemSelectListener.onItemSelected(node);
                    }
                } else {
                    // Collapsing also collapses the node's whole subtree, so reopening it later
                    // shows only its direct children.
                    node.setExpand(!node.isExpand());
                    filterVisible();
                    notifyDataSetChanged();
                }
            }
        });
    }

    public void setItemSelectListener(ItemSelectListener itemSelectListener) {
        this.itemSelectListener = itemSelectListener;
    }

    /** Replaces the tree with the given nodes. */
    public void addData(List<Node> datas) {
        setNodes(datas);
        notifyDataSetChanged();
    }

    private void setNodes(List<Node> datas) {
        // Only the list is copied; the Node objects themselves are relinked in place.
        List<Node> nodes = new ArrayList<>(datas);
        Map<String, Node> byId = new HashMap<>();
        for (Node node : nodes) {
            // Old links are dropped first, so calling addData again with the same nodes does not
            // add each child twice.
            node.getChildren().clear();
            node.setParent(null);
            // When ids repeat, the last node with that id is the one found as a parent.
            byId.put(node.getId(), node);
        }
        for (Node node : nodes) {
            Node parent = byId.get(node.getpId());
            // A node whose pId matches no id, such as "-1", becomes a root, and so does a node
            // that names itself as parent.
            if (parent != null && parent != node) {
                node.setParent(parent);
                parent.getChildren().add(node);
            }
        }
        mAllNodes.clear();
        for (Node node : nodes) {
            if (node.getParent() == null) {
                // Walking down only from the roots puts parents before their children, with
                // children in input order.
                addSorted(node);
            }
        }
        for (Node node : mAllNodes) {
            // A level below defaultExpandLevel opens the node. With 1, roots are open and level-1
            // nodes show but stay closed. With 0, only the roots show.
            node.setExpand(node.getLevel() < defaultExpandLevel);
        }
        filterVisible();
    }

    private void addSorted(Node node) {
        mAllNodes.add(node);
        for (Node child : node.getChildren()) {
            addSorted(child);
        }
    }

    private void filterVisible() {
        mNodes.clear();
        for (Node node : mAllNodes) {
            // isVisible walks up the parents, so a node shows only when each of its ancestors is
            // expanded.
            if (node.isVisible()) {
                mNodes.add(node);
            }
        }
    }

    @Override
    public int getCount() {
        return mNodes.size();
    }

    @Override
    public Object getItem(int position) {
        return mNodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Node node = mNodes.get(position);
        convertView = getConvertView(node, position, convertView, parent);
        // indent by level
        int pad = (int) (20 * mContext.getResources().getDisplayMetrics().density);
        // This sets all four paddings of the row, leaving top, right and bottom at 0.
        convertView.setPadding(node.getLevel() * pad, 0, 0, 0);
        return convertView;
    }

    public abstract View getConvertView(Node node, int position, View convertView, ViewGroup parent);
}
