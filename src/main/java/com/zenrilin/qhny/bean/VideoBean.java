/*
 * Plain data holder for one group of the camera tree. The fields mirror a node's properties and
 * are filled through setters. childList starts null and is set later with that group's cameras.
 * ExpandableListAdapter reads name, cameraOnline and cameraTotal for the group row and treats a
 * null childList as zero children.
 */
package com.zenrilin.qhny.bean;

import com.hikvision.sdk.net.bean.SubResourceNodeBean;

import java.util.List;

/**
 * 视频资源分组: one group of the camera tree (a region or video unit), copied from its
 * SubResourceNodeBean, with its cameras once they are loaded.
 */
public class VideoBean {
    /**
     * Shown together with cameraTotal as online/total in the group row, for example 3/8.
     */
    private int cameraOnline;
    private int cameraTotal;
    private int groupId;
    private int id;
    private int isOnline;
    private String name;
    private int nodeType;
    private String pid;
    private int state;
    private String sysCode;
    private String userCapability;
    /** 子节点(监控点), null until the group is opened */
    private List<SubResourceNodeBean> childList;

    public int getCameraOnline() {
        return cameraOnline;
    }

    public void setCameraOnline(int cameraOnline) {
        this.cameraOnline = cameraOnline;
    }

    public int getCameraTotal() {
        return cameraTotal;
    }

    public void setCameraTotal(int cameraTotal) {
        this.cameraTotal = cameraTotal;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(int isOnline) {
        this.isOnline = isOnline;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNodeType() {
        return nodeType;
    }

    public void setNodeType(int nodeType) {
        this.nodeType = nodeType;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getSysCode() {
        return sysCode;
    }

    public void setSysCode(String sysCode) {
        this.sysCode = sysCode;
    }

    public String getUserCapability() {
        return userCapability;
    }

    public void setUserCapability(String userCapability) {
        this.userCapability = userCapability;
    }

    /**
     * May return null; callers that index into it must check first, as getChildrenCount does.
     */
    public List<SubResourceNodeBean> getChildList() {
        return childList;
    }

    /**
     * Setting the list alone does not refresh a list view; the adapter needs setGroupData or
     * notifyDataSetChanged afterwards.
     */
    public void setChildList(List<SubResourceNodeBean> childList) {
        this.childList = childList;
    }
}
