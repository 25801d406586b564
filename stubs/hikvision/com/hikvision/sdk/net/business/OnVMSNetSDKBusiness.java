/*
 * A plain stand-in of the Hikvision VMS SDK (com.hikvision.sdk), which no registry serves: the
 * callback of every asynchronous call. The stand-in calls it on the main thread.
 */
package com.hikvision.sdk.net.business;

public class OnVMSNetSDKBusiness {
    public void onSuccess(Object obj) {
    }

    public void onFailure() {
    }

    /** 256: playback ended. */
    public void onStatusCallback(int status) {
    }
}
