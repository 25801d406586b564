/*
 * A plain stand-in of the Hikvision VMS SDK (com.hikvision.sdk), which no registry serves: the
 * folders where captures and local recordings go (the stand-in writes no file into them).
 */
package com.hikvision.sdk.utils;

import android.os.Environment;

import java.io.File;

public class FileUtils {
    public static File getPictureDirPath() {
        return dir("Picture");
    }

    public static File getVideoDirPath() {
        return dir("Video");
    }

    private static File dir(String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), "VMSNetSDK" + File.separator + name);
        dir.mkdirs();
        return dir;
    }
}
