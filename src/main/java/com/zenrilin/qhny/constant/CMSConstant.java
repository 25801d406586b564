/*
 * Shared string constants: a broadcast action name and the package names of external apps.
 */
package com.zenrilin.qhny.constant;

public class CMSConstant {

    public static String BROADCAST_NOTIFICATION = "BroadCast_Notification";
    public static String HK_PACKAGE_NAME = "com.hikvision.isms.dolphin";
    public static String DH_PACKAGE_NAME = "com.mm.dss";

    public static String HK_PACKAGE_NAME_QTH = "com.hikvision.iSecureCenterPro";

}
