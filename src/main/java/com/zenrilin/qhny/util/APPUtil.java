package com.zenrilin.qhny.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The installed app's version, for the version check and the login screen.
 */
public class APPUtil {

    /**
     * versionName from the manifest, e.g. "1.0"; "" if the package cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The version as shown to the user, e.g. "V1.0".
     */
    public static String getVersion(Context context) {
        return "V" + getVersionName(context);
    }
}
