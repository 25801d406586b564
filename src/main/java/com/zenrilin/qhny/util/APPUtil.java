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

    /**
     * Compares two dotted versions part by part, as numbers of each part's digits (a missing or
     * digit-free part counts as 0): above 0 when newVersion is the newer, 0 when they are equal.
     */
    public static int compareVersion(String newVersion, String localVersion) {
        String[] newChars = newVersion.split("\\.");
        String[] localChars = localVersion.split("\\.");
        for (int i = 0; i < Math.max(newChars.length, localChars.length); i++) {
            int diff = Long.compare(getPart(newChars, i), getPart(localChars, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static long getPart(String[] chars, int i) {
        String digits = i < chars.length ? chars[i].replaceAll("\\D", "") : "";
        try {
            return digits.isEmpty() ? 0 : Long.parseLong(digits);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
