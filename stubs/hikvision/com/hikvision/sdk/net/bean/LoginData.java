/*
 * A plain stand-in of the Hikvision VMS SDK (com.hikvision.sdk), which no registry serves: the
 * answer of a successful Login.
 */
package com.hikvision.sdk.net.bean;

public class LoginData {
    private final String version;

    public LoginData(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }
}
