/*
 * A plain stand-in of the Hikvision VMS SDK (com.hikvision.sdk), which no registry serves: one
 * page of a node's sub-resources.
 */
package com.hikvision.sdk.net.bean;

import java.util.List;

public class SubResourceParam {
    private final List<SubResourceNodeBean> nodeList;

    public SubResourceParam(List<SubResourceNodeBean> nodeList) {
        this.nodeList = nodeList;
    }

    public List<SubResourceNodeBean> getNodeList() {
        return nodeList;
    }
}
