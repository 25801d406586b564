package com.zenrilin.qhny.video;

import android.content.Context;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 获取设备MAC地址, which the video-server login sends along with the account.
 */
public class MacUtil {
    /** The default MAC that Android reports when the real one cannot be read. */
    private static final String DEFAULT_MAC = "02:00:00:00:00:00";

    public static String getMac(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] address = ni.getHardwareAddress();
                if (!ni.getName().equalsIgnoreCase("wlan0") || address == null) {
                    continue;
                }
                StringBuilder mac = new StringBuilder();
                for (byte b : address) {
                    mac.append(mac.length() > 0 ? ":" : "").append(String.format("%02X", b));
                }
                return mac.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return DEFAULT_MAC;
    }
}
