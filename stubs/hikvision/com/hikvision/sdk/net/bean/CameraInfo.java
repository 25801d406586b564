/*
 * A plain stand-in of the Hikvision VMS SDK (com.hikvision.sdk), which no registry serves: a
 * camera's playback information: where its records are stored.
 */
package com.hikvision.sdk.net.bean;

public class CameraInfo {
    private final String sysCode;
    private final int cascadeFlag;
    private final int[] storageTypes;
    private final String[] guids;

    public CameraInfo(String sysCode, int cascadeFlag, int[] storageTypes, String[] guids) {
        this.sysCode = sysCode;
        this.cascadeFlag = cascadeFlag;
        this.storageTypes = storageTypes;
        this.guids = guids;
    }

    public int[] getStorageTypes() {
        return storageTypes;
    }

    public String getSysCode() {
        return sysCode;
    }

    public String[] getGuids() {
        return guids;
    }

    /** 1: the camera belongs to a cascaded platform. */
    public int getCascadeFlag() {
        return cascadeFlag;
    }
}
