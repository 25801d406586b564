/*
 * A plain stand-in of the Hikvision VMS SDK (com.hikvision.sdk), which no registry serves: a node
 * of the resource tree (control centre, region or camera). nodeType 1 control centre, 2 region,
 * 3 camera; a region counts its cameras in cameraTotal and the online ones in cameraOnline.
 */
package com.hikvision.sdk.net.bean;

import java.io.Serializable;

public class SubResourceNodeBean implements Serializable {
    private final int id;
    private final String name;
    private final int nodeType;
    private final String sysCode;
    private final String pid;
    private final int groupId;
    private final int isOnline;
    private final int state;
    private final String userCapability;
    private final int cameraOnline;
    private final int cameraTotal;

    public SubResourceNodeBean(int id, String name, int nodeType, String sysCode, String pid, int groupId,
                               int isOnline, int state, String userCapability, int cameraOnline, int cameraTotal) {
        this.id = id;
        this.name = name;
        this.nodeType = nodeType;
        this.sysCode = sysCode;
        this.pid = pid;
        this.groupId = groupId;
        this.isOnline = isOnline;
        this.state = state;
        this.userCapability = userCapability;
        this.cameraOnline = cameraOnline;
        this.cameraTotal = cameraTotal;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getNodeType() {
        return nodeType;
    }

    public String getSysCode() {
        return sysCode;
    }

    public String getPid() {
        return pid;
    }

    public int getGroupId() {
        return groupId;
    }

    /** 1 online, 0 offline. */
    public int getIsOnline() {
        return isOnline;
    }

    public int getState() {
        return state;
    }

    /** The user's rights on the node, comma-separated ("preview,playback,ptz"). */
    public String getUserCapability() {
        return userCapability;
    }

    public int getCameraOnline() {
        return cameraOnline;
    }

    public int getCameraTotal() {
        return cameraTotal;
    }

    @Override
    public String toString() {
        return "SubResourceNodeBean{id=" + id + ", name=" + name + ", nodeType=" + nodeType + ", sysCode=" + sysCode
                + ", pid=" + pid + ", isOnline=" + isOnline + "}";
    }
}
