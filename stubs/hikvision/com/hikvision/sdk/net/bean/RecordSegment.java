/*
 * A plain stand-in of the Hikvision VMS SDK (com.hikvision.sdk), which no registry serves: one
 * recorded segment; times as "yyyy-MM-dd HH:mm:ss" (SDKUtil.convertTimeString reads them).
 */
package com.hikvision.sdk.net.bean;

public class RecordSegment {
    private final String beginTime;
    private final String endTime;

    public RecordSegment(String beginTime, String endTime) {
        this.beginTime = beginTime;
        this.endTime = endTime;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
