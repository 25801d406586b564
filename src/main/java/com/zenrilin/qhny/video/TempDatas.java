package com.zenrilin.qhny.video;

import com.hikvision.sdk.net.bean.LoginData;

/**
 * 视频平台登录信息: the video-server session kept while the app runs, which the logout screens
 * check before they log out of the video server.
 */
public class TempDatas {
    private static TempDatas ins;
    private LoginData loginData;
    private String loginAddr;

    public static synchronized TempDatas getIns() {
        if (ins == null) {
            ins = new TempDatas();
        }
        return ins;
    }

    public LoginData getLoginData() {
        return loginData;
    }

    public void setLoginData(LoginData loginData) {
        this.loginData = loginData;
    }

    public String getLoginAddr() {
        return loginAddr;
    }

    public void setLoginAddr(String loginAddr) {
        this.loginAddr = loginAddr;
    }
}
