/*
 * Feeds an ExpandableListView with camera groups held as VideoBean objects. Each group row shows
 * the name, the online/total camera count and an arrow for its expanded state. Each child row
 * shows one SubResourceNodeBean's name with an online or offline label. Children come from the
 * group's childList, which is null until filled, so the child count treats null as zero. Expanding
 * a group passes its position on to an optional OnGroupExpandedListener, where a caller can fill
 * that group's childList and then call setGroupData.
 */
package com.zenrilin.qhny.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.zenrilin.qhny.R;
import com.zenrilin.qhny.bean.VideoBean;
import com.zenrilin.qhny.video.OnGroupExpandedListener;
import com.hikvision.sdk.net.bean.SubResourceNodeBean;

import java.util.List;

/**
 * 监控点列表: the camera tree, one group per region or video unit (name and online/total
 * cameras), its cameras as children once they are loaded.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {
    /**
     * Held by reference, so changes the caller makes to this list appear only after
     * notifyDataSetChanged.
     */
    private List<VideoBean> groupList;
    private OnGroupExpandedListener onGroupExpandedListener;

    public ExpandableListAdapter(List<VideoBean> groupList) {
        this.groupList = groupList;
    }

    /**
     * Call this after a group's childList is set, so the list picks up the new child count.
     */
    public void setGroupData(List<VideoBean> groupList) {
        this.groupList = groupList;
        notifyDataSetChanged();
    }

    public void setOnGroupExpandedListener(OnGroupExpandedListener onGroupExpandedListener) {
        this.onGroupExpandedListener = onGroupExpandedListener;
    }

    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<SubResourceNodeBean> childList = groupList.get(groupPosition).getChildList();
        // A group whose cameras are not loaded yet reports zero children, so it expands to nothing
        // instead of throwing.
        return childList == null ? 0 : childList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Unlike getChildrenCount this has no null check; it is reached only for positions that
        // getChildrenCount allowed, so a null childList never gets here.
        return groupList.get(groupPosition).getChildList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions, hence hasStableIds returns false: after setGroupData the same id may
        // name another group.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_video_group_item, parent, false);
        }
        VideoBean bean = groupList.get(groupPosition);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(bean.getName());
        ((TextView) convertView.findViewById(R.id.tv_count)).setText(bean.getCameraOnline() + "/" + bean.getCameraTotal());
        ((TextView) convertView.findViewById(R.id.tv_arrow)).setText(isExpanded ? "▼" : "▶");
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_video_child_item, parent, false);
        }
        SubResourceNodeBean node = groupList.get(groupPosition).getChildList().get(childPosition);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(node.getName());
        TextView tvStatus = convertView.findViewById(R.id.tv_status);
        // Only isOnline equal to 1 counts as online; any other value shows 离线 in the offline
        // colour.
        tvStatus.setText(node.getIsOnline() == 1 ? "在线" : "离线");
        tvStatus.setTextColor(parent.getResources().getColor(node.getIsOnline() == 1 ? R.color.video_online : R.color.video_offline));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        // The super call keeps the base adapter's own expand handling; the listener gets the same
        // position afterwards and is skipped when none is set.
        super.onGroupExpanded(groupPosition);
        if (onGroupExpandedListener != null) {
            onGroupExpandedListener.onGroupExpanded(groupPosition);
        }
    }
}
