/*
 * A plain stand-in of the Hikvision VMS SDK (com.hikvision.sdk), which no registry serves: the
 * root control centre of the resource tree.
 */
package com.hikvision.sdk.net.bean;

public class RootCtrlCenter {
    private final int id;
    private final String nodeType;

    public RootCtrlCenter(int id, String nodeType) {
        this.id = id;
        this.nodeType = nodeType;
    }

    public int getId() {
        return id;
    }

    public String getNodeType() {
        return nodeType;
    }
}
