/*
 * Covers the message list, its detail screen and its settings, with a region user logged in and
 * the stored read marks cleared before each test. The list test stores a screening condition and
 * runs NotificationService by advancing the main looper. It then waits for the service's broadcast
 * to reload the list, whose rows open the detail screen while the more icon opens the settings.
 * The detail test checks the device text, the alarm figures and the read mark the screen stores.
 * The settings test checks that the toggle flips the saved flag and stops or starts the service.
 */
package com.zenrilin.qhny.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSONObject;
import com.zenrilin.qhny.R;
import com.zenrilin.qhny.TestServer;
import com.zenrilin.qhny.application.CMSApplication;
import com.zenrilin.qhny.service.NotificationService;
import com.zenrilin.qhny.ui.safety.ChartDetailActivity;
import com.zenrilin.qhny.util.PreferenceManager;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import platformserver.PlatformServer;

/** 消息推送: the list the service fills, its detail and its settings. */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {
    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        TestServer.login(TestServer.REGION_USER, TestServer.REGION_PASSWORD);
        PreferenceManager.getInstance().removeLocalReadData();
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    @Test
    public void listReloadsOnTheServiceBroadcastAndOpensItsRows() throws Exception {
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.device_list);
        // Before any poll the list is empty and the no-data text shows.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_no_data).getVisibility());

        // the service's poll (甲烷: 全部) fills the list and its broadcast reloads the screen
        PreferenceManager.getInstance().setLocalScreenCondition("{\"content\":\"1\",\"data\":[{\"typeId\":\"1010\",\"value\":\"-1\",\"valueType\":\"-1\",\"time\":\"-1\",\"timeType\":\"-1\"}]}");
        // create and startCommand with no flags and start id 1 are what a real start of the
        // service would call.
        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
        // Advancing the main looper by 30 seconds lets delayed work the service scheduled on it
        // run; the rows still come over HTTP, hence the wait below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(TestServer.waitFor(() -> list.getAdapter().getCount() == 2));
        // Destroying the service once the list is filled keeps it from polling during the rest of
        // the test.
        service.destroy();
        assertEquals(View.VISIBLE, list.getVisibility());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("(001A03)1201运输巷", ((TextView) row.findViewById(R.id.tv_device_number)).getText().toString());
        assertEquals("报警断电", ((TextView) row.findViewById(R.id.tv_device_status)).getText().toString());

        list.performItemClick(row, 0, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen gets the whole message as a JSON string in "content", so DeviceId is
        // read back out of it.
        assertEquals("100102", JSONObject.parseObject(detail.getStringExtra("content")).getString("DeviceId"));

        activity.findViewById(R.id.iv_more).performClick();
        assertEquals(MessageSettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void detailShowsTheDeviceAndMarksTheMessageRead() throws Exception {
        String content = "{\"UnitId\":1001,\"DeviceId\":\"100101\",\"TypeId\":\"1010\",\"TypeName\":\"甲烷\",\"StatusId\":\"20\",\"StatusName\":\"报警\","
                + "\"ShowText\":\"1.62%CH4\",\"SourceTime\":\"2026-12-01 09:00:00\",\"AlarmBeginTime\":\"2026-12-01 08:30:00\"}";
        MessageDetailActivity activity = Robolectric.buildActivity(MessageDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MessageDetailActivity.class).putExtra("content", content)).setup().get();
        TextView number = activity.findViewById(R.id.tv_device_number);
        assertTrue(TestServer.waitFor(() -> number.getText().length() > 0));
        assertEquals("(001A01)1201综采工作面回风", number.getText().toString());
        assertEquals("上限报警: 1.00", ((TextView) activity.findViewById(R.id.tv_up_alarm)).getText().toString());
        // The duration is the source time minus the alarm begin time, 09:00:00 minus 08:30:00,
        // which shows as 30分0秒.
        assertEquals("报警持续时间: 30分0秒", ((TextView) activity.findViewById(R.id.tv_time_long)).getText().toString());
        // The read mark is the device id followed directly by the alarm begin time, stored inside
        // a JSON array.
        assertEquals("[\"1001012026-12-01 08:30:00\"]", PreferenceManager.getInstance().getLocalReadData());

        activity.findViewById(R.id.tv_recent_chart).performClick();
        Intent chart = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChartDetailActivity.class.getName(), chart.getComponent().getClassName());
        assertEquals("100101", chart.getStringExtra("deviceId"));
        // type true is the flag that makes ChartDetailActivity load the analog page.
        assertTrue(chart.getBooleanExtra("type", false));
    }

    @Test
    public void settingsSwitchStopsAndStartsTheService() {
        // With the flag set first, the toggle opens checked.
        PreferenceManager.getInstance().setNotificationTag(true);
        MessageSettingActivity activity = Robolectric.buildActivity(MessageSettingActivity.class).setup().get();
        ToggleButton toggle = activity.findViewById(R.id.tb_message);
        assertTrue(toggle.isChecked());
        toggle.performClick();
        assertFalse(PreferenceManager.getInstance().getNotificationTag());
        // Unchecking saves false and stops NotificationService; checking again saves true and
        // starts it.
        assertEquals(NotificationService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        toggle.performClick();
        assertTrue(PreferenceManager.getInstance().getNotificationTag());
        assertEquals(NotificationService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }
}
