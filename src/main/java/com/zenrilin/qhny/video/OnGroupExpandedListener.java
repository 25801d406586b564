package com.zenrilin.qhny.video;

/**
 * 分组展开监听: told by ExpandableListAdapter when a group of the camera tree opens.
 */
public interface OnGroupExpandedListener {
    void onGroupExpanded(int groupPosition);
}
