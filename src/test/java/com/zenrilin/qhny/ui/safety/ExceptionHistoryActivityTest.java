/*
 * Exercises the exception history screens under Robolectric against a test server that is started
 * and stopped around each test. The screens covered are the per-mine history list, its filter
 * screen, the key-indicator alarm list, the month list and the record detail. List tests start
 * each activity with the extras its caller sends and wait through loaded until the adapter holds
 * the expected row count. They then check row texts and the intents that a row tap or a chart tap
 * records. The filter test sets controls and reads the result intent; the detail tests wait for
 * server-fed text before checking it.
 */
package com.zenrilin.qhny.ui.safety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zenrilin.qhny.R;
import com.zenrilin.qhny.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import platformserver.PlatformServer;

/** The exception history screens: a mine's history, the key-indicator alarms, the month list, and a record's detail. */
@RunWith(RobolectricTestRunner.class)
public class ExceptionHistoryActivityTest {
    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    /**
     * Takes any view as the root, so it serves both activity decor views and adapter rows. The
     * cast assumes the id names a TextView.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Waits until the adapter count equals rows, then idles the main looper for 100 ms so the
     * ListView lays out its children and getChildAt has rows to return. Returns the list for the
     * row checks.
     */
    private static ListView loaded(android.app.Activity a, int rows) throws Exception {
        ListView list = a.findViewById(R.id.address_list);
        assertTrue(TestServer.waitFor(() -> list.getAdapter().getCount() == rows));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list;
    }

    @Test
    public void mineHistoryShowsRecordsOpensDetailChartAndFilter() throws Exception {
        // as SafetyMonitorFragment starts it
        Intent intent = new Intent().putExtra("unitId", "1001").putExtra("statusId", "-1").putExtra("typeId", "")
                .putExtra("title", "历史异常");
        try (ActivityController<ExceptionHistoryActivity> c =
                     Robolectric.buildActivity(ExceptionHistoryActivity.class, intent).setup()) {
            ExceptionHistoryActivity a = c.get();
            // Three records are expected for mine 1001 with statusId -1 and an empty typeId.
            ListView list = loaded(a, 3);
            View row = list.getChildAt(0);
            assertEquals("江仓一号煤矿(A02)1301工作面上隅角", text(row, R.id.tv_device_number));
            assertEquals("最大值: 1.05", text(row, R.id.tv_max_value));
            assertEquals("时长: 12分30秒", text(row, R.id.tv_last_time));
            assertEquals("曲线图", text(row, R.id.tv_chart));
            ShadowActivity shadow = shadowOf(a);

            // Passes the row view, position 0 and id 0, which reaches the list's item click
            // listener as a tap on the first row would.
            list.performItemClick(row, 0, 0);
            Intent detail = shadow.getNextStartedActivity();
            assertEquals(ExceptionDetailActivity.class.getName(), detail.getComponent().getClassName());
            // The detail receives the whole record as a JSON string, so the test parses it and
            // checks only its DeviceId.
            assertEquals("10010002", JSONObject.parseObject(detail.getStringExtra("content")).getString("DeviceId"));

            // The chart cell inside the row has its own click handler, separate from the list's
            // item click.
            row.findViewById(R.id.ll_chart).performClick();
            Intent chart = shadow.getNextStartedActivity();
            assertEquals(ChartDetailTimeActivity.class.getName(), chart.getComponent().getClassName());
            // The chart window runs from the record's start to its end, twelve minutes thirty
            // seconds apart, matching the row's 12分30秒.
            assertEquals("2026-12-17 08:40:00", chart.getStringExtra("beginTime"));
            assertEquals("2026-12-17 08:52:30", chart.getStringExtra("endTime"));
            assertTrue(chart.getBooleanExtra("type", false));

            a.findViewById(R.id.iv_filter).performClick();
            // The filter opens for a result, and the test pins the request code the history screen
            // sends with it.
            ShadowActivity.IntentForResult filter = shadow.getNextStartedActivityForResult();
            assertEquals(ExceptionHistorySearchActivity.class.getName(), filter.intent.getComponent().getClassName());
            assertEquals(152, filter.requestCode);
        }
    }

    @Test
    public void historyFilterReturnsTheGasShortcutAndTheRanges() {
        // the extras ExceptionHistoryActivity sends on its first open
        Intent intent = new Intent().putExtra("type", "1000").putExtra("typeName", "").putExtra("statusId", "-1")
                .putExtra("typeId", "").putExtra("beginDate", "2026-12-16 00:00").putExtra("endDate", "2026-12-17 09:00")
                .putExtra("exMaxLong", "").putExtra("exMinLong", "").putExtra("isDebug", "0").putExtra("isDownLimit", "0")
                .putExtra("exMinValue", "").putExtra("exMaxValue", "").putExtra("key", "").putExtra("isGas3", "0")
                .putExtra("isGas5", "0");
        // Every extra, flags included, is passed as a string. beginDate is expected back unchanged
        // in the result.
        try (ActivityController<ExceptionHistorySearchActivity> c =
                     Robolectric.buildActivity(ExceptionHistorySearchActivity.class, intent).setup()) {
            ExceptionHistorySearchActivity a = c.get();
            // Ticking the gas shortcut relabels the device field; the result below shows it also
            // sets typeId 1010 and exMinValue 3.
            a.findViewById(R.id.cb_gas3).performClick();
            assertEquals("瓦斯", text(a.getWindow().getDecorView(), R.id.tv_device_label));
            // After this box is ticked, the result carries statusId 20,21,22 instead of the -1
            // sent in.
            a.findViewById(R.id.cb_alarm).performClick();
            ((TextView) a.findViewById(R.id.edit_long_start)).setText("60");
            a.findViewById(R.id.btn_confirm).performClick();
            // Confirm sets a result instead of starting an activity, so the test reads the result
            // intent and code that Robolectric recorded.
            Intent result = shadowOf(a).getResultIntent();
            assertEquals(211, shadowOf(a).getResultCode());
            assertEquals("1010", result.getStringExtra("typeId"));
            assertEquals("3", result.getStringExtra("exMinValue"));
            assertEquals("60", result.getStringExtra("exMinLong"));
            assertEquals("20,21,22", result.getStringExtra("statusId"));
            assertEquals("1", result.getStringExtra("isGas3"));
            assertEquals("2026-12-16 00:00", result.getStringExtra("beginDate"));
        }
    }

    @Test
    public void keyIndicatorAlarmsOpenTheRecordsDetail() throws Exception {
        // as HomeFragment starts it for methane alarms
        Intent intent = new Intent().putExtra("unitId", "-1").putExtra("statusId", "20,21,22").putExtra("title", "瓦斯报警")
                .putExtra("typeId", "1010").putExtra("minValue", "1").putExtra("maxValue", "").putExtra("minTime", "")
                .putExtra("maxTime", "").putExtra("isOnlyGas", "1");
        // The key-indicator list gets, besides unitId, statusId, typeId and title, the value and
        // time bounds and isOnlyGas that its caller sends.
        try (ActivityController<HomeExceptionHistoryActivity> c =
                     Robolectric.buildActivity(HomeExceptionHistoryActivity.class, intent).setup()) {
            HomeExceptionHistoryActivity a = c.get();
            // the alarm statuses asked for leave the fault record out
            ListView list = loaded(a, 3);
            // getView with a null convertView builds the third row fresh, so it can be checked
            // without relying on laid-out children.
            assertEquals("聚乎更二号煤矿(A01)2201掘进工作面", text(list.getAdapter().getView(2, null, list), R.id.tv_device_number));
            // The view built above is passed with position and id 2, so the tap targets the third
            // record.
            list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
            Intent detail = shadowOf(a).getNextStartedActivity();
            assertEquals(ExceptionDetailActivity.class.getName(), detail.getComponent().getClassName());
        }
    }

    @Test
    public void monthExceptionsShowCauseAndOpenTheDetail() throws Exception {
        // as BigDataFragment starts it
        Intent intent = new Intent().putExtra("statusId", "23").putExtra("unitId", "-1").putExtra("typeId", "-1")
                .putExtra("title", "设备故障");
        try (ActivityController<MonthExceptionActivity> c =
                     Robolectric.buildActivity(MonthExceptionActivity.class, intent).setup()) {
            MonthExceptionActivity a = c.get();
            // One device-fault record is expected for statusId 23 across all mines and types.
            ListView list = loaded(a, 1);
            View row = list.getAdapter().getView(0, null, list);
            assertTrue(text(row, R.id.tv_reason).contains("传感器线路故障"));
            assertEquals("状态图", text(row, R.id.tv_chart));
            // the row tap now starts the detail it builds
            list.performItemClick(row, 0, 0);
            Intent detail = shadowOf(a).getNextStartedActivity();
            assertEquals(ExceptionDetailActivity.class.getName(), detail.getComponent().getClassName());
            assertEquals("10010005", JSONObject.parseObject(detail.getStringExtra("content")).getString("DeviceId"));
            // The recorded detail intent is fed to a new ExceptionDetailActivity, showing that the
            // content the row built is enough to load the point record.
            ExceptionDetailActivity d = Robolectric.buildActivity(ExceptionDetailActivity.class, detail).setup().get();
            View root = d.getWindow().getDecorView();
            assertTrue(TestServer.waitFor(() -> text(root, R.id.tv_device_number).length() > 0));
            assertEquals("(D02)副井底车场风门", text(root, R.id.tv_device_number));
            // The row here is a detached view from getView, yet its chart cell still records a
            // start through the activity.
            row.findViewById(R.id.ll_chart).performClick();
            Intent chart = shadowOf(a).getNextStartedActivity();
            assertEquals(ChartDetailTimeActivity.class.getName(), chart.getComponent().getClassName());
            // With true as the default, this passes only if the type extra is present and false.
            assertFalse(chart.getBooleanExtra("type", true));
        }
    }

    @Test
    public void recordDetailShowsTheAlarmAndThePointsThresholds() throws Exception {
        // A record as the history list passes it. AlarmLong is 750 seconds, 12 × 60 + 30, which
        // the screen shows as 12分30秒, and STime to ETime span the same time.
        String content = "{\"UnitId\":1001,\"DeviceId\":\"10010002\",\"TypeId\":\"1010\",\"DeviceTypeName\":\"甲烷\","
                + "\"StatusId\":\"20\",\"StatusName\":\"报警\",\"MaxValue\":\"1.05\",\"STime\":\"2026-12-17 08:40:00\","
                + "\"ETime\":\"2026-12-17 08:52:30\",\"AlarmLong\":750,\"SourceTime\":\"2026-12-17 08:52:30\"}";
        try (ActivityController<ExceptionDetailActivity> c = Robolectric.buildActivity(ExceptionDetailActivity.class,
                new Intent().putExtra("content", content)).setup()) {
            ExceptionDetailActivity a = c.get();
            View root = a.getWindow().getDecorView();
            assertTrue(TestServer.waitFor(() -> text(root, R.id.tv_device_number).length() > 0));
            assertEquals("(A02)1301工作面上隅角", text(root, R.id.tv_device_number));
            assertEquals("期间最值: 1.05", text(root, R.id.tv_point_value));
            assertEquals("报警持续时间: 12分30秒", text(root, R.id.tv_time_long));
            // content holds no power-off threshold, so this value has to come from the point
            // record fetched from the server.
            assertEquals("上限断电: 1.50", text(root, R.id.tv_up_off));
            a.findViewById(R.id.tv_recent_chart).performClick();
            Intent chart = shadowOf(a).getNextStartedActivity();
            assertEquals(ChartDetailActivity.class.getName(), chart.getComponent().getClassName());
            assertEquals("10010002", chart.getStringExtra("deviceId"));
        }
    }
}
