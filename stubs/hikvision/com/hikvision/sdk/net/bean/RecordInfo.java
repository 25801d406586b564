/*
 * A plain stand-in of the Hikvision VMS SDK (com.hikvision.sdk), which no registry serves: the
 * answer of a record search: the segments found and the address that plays them.
 */
package com.hikvision.sdk.net.bean;

import java.util.List;

public class RecordInfo {
    private final List segmentList;
    private final String segmentListPlayUrl;

    public RecordInfo(List segmentList, String segmentListPlayUrl) {
        this.segmentList = segmentList;
        this.segmentListPlayUrl = segmentListPlayUrl;
    }

    public List getSegmentList() {
        return segmentList;
    }

    public String getSegmentListPlayUrl() {
        return segmentListPlayUrl;
    }
}
