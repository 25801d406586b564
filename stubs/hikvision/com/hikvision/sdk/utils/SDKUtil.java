/*
 * A plain stand-in of the Hikvision VMS SDK (com.hikvision.sdk), which no registry serves: the
 * helpers the app calls around login and playback.
 */
package com.hikvision.sdk.utils;

import com.hikvision.sdk.net.bean.CameraInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class SDKUtil {
    /** The server version given by the last login. */
    private static String serverVersion;

    /** Keeps the version of the server logged in to. */
    public static void analystVersionInfo(String version) {
        serverVersion = version;
    }

    /** Where the camera's records are stored, in the order to search them. */
    public static int[] processStorageType(CameraInfo cameraInfo) {
        return cameraInfo == null ? null : cameraInfo.getStorageTypes();
    }

    /** The ids of the camera's record stores, in the order of processStorageType. */
    public static String[] processGuid(CameraInfo cameraInfo) {
        return cameraInfo == null ? null : cameraInfo.getGuids();
    }

    /** A record segment's time ("yyyy-MM-dd HH:mm:ss") as a Calendar; null when it is not one. */
    public static Calendar convertTimeString(String time) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time));
            return calendar;
        } catch (ParseException e) {
            return null;
        }
    }
}
