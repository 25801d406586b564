package com.zenrilin.qhny.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenrilin.qhny.R;
import com.zenrilin.qhny.TestServer;
import com.zenrilin.qhny.application.CMSApplication;
import com.zenrilin.qhny.constant.CMSConstant;
import com.zenrilin.qhny.ui.message.MessageActivity;
import com.zenrilin.qhny.ui.message.MessageSettingActivity;
import com.zenrilin.qhny.util.PreferenceManager;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import platformserver.PlatformServer;

/**
 * The background alarms: the filters saved on the message settings screen, the service's poll of the
 * warning path, its notification and its broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
    private PlatformServer server;
    private ServiceController<NotificationService> service;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        TestServer.login(TestServer.REGION_USER, TestServer.REGION_PASSWORD);
        // the preferences outlive a test: no filters saved, nothing read
        PreferenceManager.getInstance().removeLocalScreenCondition();
        PreferenceManager.getInstance().removeLocalReadData();
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        TestServer.stop(server);
    }

    /** Ticks the given boxes of the message settings screen and saves, as a user does. */
    private static void saveFilters(int... boxes) {
        MessageSettingActivity settings = Robolectric.buildActivity(MessageSettingActivity.class).setup().get();
        for (int box : boxes) {
            settings.findViewById(box).performClick();
        }
        settings.findViewById(R.id.btn_save).performClick();
    }

    /** Starts the service, lets its first poll (30 s after start) run and waits for its broadcast. */
    private void poll() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int sent = shadowOf(app).getBroadcastIntents().size();
        service = Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(TestServer.waitFor(() -> shadowOf(app).getBroadcastIntents().size() > sent));
        Intent broadcast = shadowOf(app).getBroadcastIntents().get(sent);
        assertEquals(CMSConstant.BROADCAST_NOTIFICATION, broadcast.getAction());
        assertEquals(1, broadcast.getIntExtra("isUpdate", 0));
    }

    private static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void pollPostsTheAlarmsTheFiltersLetThrough() throws Exception {
        // 甲烷: 全部 lets through the 1010-1014 alarms: the cut one first, then the warning
        saveFilters(R.id.cb_type_one);
        poll();
        JSONArray messages = CMSApplication.getInstance().getMessageList();
        assertEquals(2, messages.size());
        assertEquals("100102", messages.getJSONObject(0).getString("DeviceId"));
        assertEquals("100101", messages.getJSONObject(1).getString("DeviceId"));
        Notification notification = notifications().get(0);
        assertEquals("1201运输巷等2处故障", shadowOf(notification).getContentText().toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MessageActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void typeFilters() throws Exception {
        // 一氧化碳 ≥24 for 30 minutes: the 26 ppm alarm
        saveFilters(R.id.cb_type_five);
        JSONObject saved = JSONObject.parseObject(PreferenceManager.getInstance().getLocalScreenCondition());
        assertEquals("5", saved.getString("content"));
        assertEquals("1031", saved.getJSONArray("data").getJSONObject(0).getString("typeId"));
        poll();
        assertEquals("2301掘进工作面等1处故障", shadowOf(notifications().get(0)).getContentText().toString());
        service.destroy();

        // 甲烷 <3 for 5 minutes (boxes two and three exclude each other): only the 1.62 % alarm
        PreferenceManager.getInstance().removeLocalScreenCondition();
        saveFilters(R.id.cb_type_three, R.id.cb_type_two);
        assertEquals("2", JSONObject.parseObject(PreferenceManager.getInstance().getLocalScreenCondition()).getString("content"));
        poll();
        assertEquals(1, CMSApplication.getInstance().getMessageList().size());
        assertEquals("100101", CMSApplication.getInstance().getMessageList().getJSONObject(0).getString("DeviceId"));
        service.destroy();

        // once read (MessageDetailActivity's key), it is dropped and the notification cleared
        PreferenceManager.getInstance().setLocalReadData("[\"1001012026-12-01 08:30:00\"]");
        poll();
        assertEquals(0, CMSApplication.getInstance().getMessageList().size());
        assertTrue(notifications().isEmpty());
    }
}
