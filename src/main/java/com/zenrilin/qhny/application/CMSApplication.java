package com.zenrilin.qhny.application;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSONArray;
import com.hikvision.sdk.net.bean.SubResourceNodeBean;
import com.zenrilin.qhny.util.PreferenceManager;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The app's Application: fixes the platform this build is for, opens the preferences and sets up
 * the HTTP client that every request goes through.
 */
public class CMSApplication extends Application {
    /** 平台标识: 2 = 青海 (the _qh_ row layouts, and the default server addresses of this region) */
    public static int platformTag = 2;

    private static CMSApplication instance;
    /** 推送的报警消息, filled by NotificationService */
    private JSONArray messageList = new JSONArray();
    /** 是否从单个煤矿返回 */
    private boolean isMineBack;
    /** 选中的监控点, chosen in the camera tree and played by the live and playback views */
    private SubResourceNodeBean bean;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        PreferenceManager.init(this);
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(10000L, TimeUnit.MILLISECONDS)
                .build();
        OkHttpUtils.initClient(okHttpClient);
    }

    public static CMSApplication getInstance() {
        return instance;
    }

    public PackageInfo getLocalPackageInfo() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public JSONArray getMessageList() {
        return messageList;
    }

    public void setMessageList(JSONArray messageList) {
        this.messageList = messageList;
    }

    public void setIsMineBack(boolean isMineBack) {
        this.isMineBack = isMineBack;
    }

    public SubResourceNodeBean getBean() {
        return bean;
    }

    public void setBean(SubResourceNodeBean bean) {
        this.bean = bean;
    }
}
