/*
 * Runs the safety briefing screen, its date search screen and the history report screen against
 * the local test server, logged in as the mine user. The briefing and search screens exchange
 * dates through extras and result code 111. The tests read the briefing's beginDate and endDate
 * fields by reflection. The history test takes the DoHisInspect answer's data straight from the
 * server's stub file and passes it as the result extra, so that report is built from the intent
 * alone.
 */
package com.zenrilin.qhny.ui.analyse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zenrilin.qhny.R;
import com.zenrilin.qhny.TestServer;
import com.zenrilin.qhny.application.CMSApplication;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import platformserver.PlatformServer;

/** The daily safety briefing, its date filter, and the history report built from the same answer. */
@RunWith(RobolectricTestRunner.class)
public class BriefingTest {
    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        TestServer.login(TestServer.MINE_USER, TestServer.MINE_PASSWORD);
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
        // platformTag is static and one test sets it to 3, so it is put back to 2 here for the
        // tests that follow.
        CMSApplication.platformTag = 2;
    }

    private static Intent briefing() {
        // These are the extras the briefing screen is opened with: the unit id and the unit name.
        return new Intent().putExtra("unitId", "1001").putExtra("unitName", "江仓一号煤矿");
    }

    @Test
    public void briefingShowsTheDayAndTheFilterChangesTheRange() throws Exception {
        try (ActivityController<SafetyBriefingActivity> c = Robolectric.buildActivity(SafetyBriefingActivity.class, briefing()).setup()) {
            SafetyBriefingActivity a = c.get();
            ListView devices = a.findViewById(R.id.list_device);
            TextView alarm = a.findViewById(R.id.tv_alarm);
            // The device list and the alarm count both arrive from the server after setup, so the
            // test waits for both.
            assertTrue(TestServer.waitFor(() -> devices.getAdapter().getCount() > 0 && alarm.getText().length() > 0));
            // The loading dialog, read from the private dialog field, must be closed once the data
            // is shown.
            assertFalse(ReflectionHelpers.<ProgressDialog>getField(a, "dialog").isShowing());
            assertEquals("3", alarm.getText().toString());
            assertEquals("1天", ((TextView) a.findViewById(R.id.tv_no_leader2)).getText().toString());
            assertEquals("0.37%", ((TextView) a.findViewById(R.id.tv_time_rate)).getText().toString());
            assertEquals(5, devices.getAdapter().getCount());

            a.findViewById(R.id.iv_filter).performClick();
            ShadowActivity.IntentForResult search = shadowOf(a).getNextStartedActivityForResult();
            assertEquals(SafetyBriefingSearchActivity.class.getName(), search.intent.getComponent().getClassName());
            String yesterday = ReflectionHelpers.getField(a, "beginDate");
            // The search screen is opened with the briefing's current beginDate as its endDate
            // extra.
            assertEquals(yesterday, search.intent.getStringExtra("endDate"));

            // the search screen answers both dates; the end date is kept as the end date
            shadowOf(a).receiveResult(search.intent, 111, new Intent().putExtra("beginDate", "2026-12-01").putExtra("endDate", "2026-12-10"));
            // The result's dates replace both fields. The range label is polled because it only
            // changes after the reload.
            assertEquals("2026-12-01", ReflectionHelpers.getField(a, "beginDate"));
            assertEquals("2026-12-10", ReflectionHelpers.getField(a, "endDate"));
            assertTrue(TestServer.waitFor(() -> ((TextView) a.findViewById(R.id.tv_time_scope)).getText().toString().contains("2026-12-01")));
        }
    }

    @Test
    public void searchReturnsBothDates() {
        Intent intent = new Intent().putExtra("beginDate", "2026-12-15").putExtra("endDate", "2026-12-16");
        try (ActivityController<SafetyBriefingSearchActivity> c = Robolectric.buildActivity(SafetyBriefingSearchActivity.class, intent).setup()) {
            SafetyBriefingSearchActivity a = c.get();
            // The incoming end date prefills its field, and confirm returns both dates unchanged
            // with code 111.
            assertEquals("2026-12-16", ((EditText) a.findViewById(R.id.edit_end_date)).getText().toString());
            ((Button) a.findViewById(R.id.btn_confirm)).performClick();
            assertEquals(111, shadowOf(a).getResultCode());
            assertEquals("2026-12-15", shadowOf(a).getResultIntent().getStringExtra("beginDate"));
            assertEquals("2026-12-16", shadowOf(a).getResultIntent().getStringExtra("endDate"));
        }
    }

    @Test
    public void exceptionRowsAreThoseWithADurationAndPlatformThreeHidesTwoSystems() throws Exception {
        // Set before the activity is built, so the screen sees platform 3 from its first load.
        CMSApplication.platformTag = 3;
        try (ActivityController<SafetyBriefingActivity> c = Robolectric.buildActivity(SafetyBriefingActivity.class, briefing()).setup()) {
            SafetyBriefingActivity a = c.get();
            ListView devices = a.findViewById(R.id.list_device);
            ListView exceptions = a.findViewById(R.id.exception_list);
            assertTrue(TestServer.waitFor(() -> devices.getAdapter().getCount() > 0 && exceptions.getAdapter() != null));
            // 瓦斯抽采 and 水文监测 are left out
            assertEquals(3, devices.getAdapter().getCount());
            // 风速传感器 has no alarm, cut or fault time
            assertEquals(3, exceptions.getAdapter().getCount());
            ((RadioButton) a.findViewById(R.id.cb_all)).setChecked(true);
            // Checking cb_all widens the exception list to all four devices, including the one
            // without durations.
            assertEquals(4, exceptions.getAdapter().getCount());
        }
    }

    @Test
    public void historyReportSumsTheDutyDaysAndListsTheExceptions() throws Exception {
        // The stub file maps request paths to answers. Its data string is the raw body the report
        // screen parses.
        String data = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/platform-server/paths/analyse.json")), StandardCharsets.UTF_8))
                .getJSONObject("/AppSupport/DoHisInspect").getString("data");
        // as HistoryCruiseActivity starts it
        Intent intent = new Intent().putExtra("result", data).putExtra("unitName", "江仓一号煤矿").putExtra("startTime", "2026-12-17 09:00:00")
                .putExtra("startDate", "2026-12-15").putExtra("endDate", "2026-12-16");
        try (ActivityController<ScanHisResultActivity> c = Robolectric.buildActivity(ScanHisResultActivity.class, intent).setup()) {
            Activity a = c.get();
            assertEquals("江仓一号煤矿历史巡察报告", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
            // The range label joins the startDate and endDate extras; startTime does not appear in
            // it.
            assertEquals("2026-12-15 到 2026-12-16", ((TextView) a.findViewById(R.id.tv_time_scope)).getText().toString());
            assertEquals("入井超时(人次): 3", ((TextView) a.findViewById(R.id.tv_over_times)).getText().toString());
            assertEquals("超时占比: 0.37%", ((TextView) a.findViewById(R.id.tv_time_rate)).getText().toString());
            assertEquals("无领导带班: 1天", ((TextView) a.findViewById(R.id.tv_no_leader2)).getText().toString());
            // only the day without a leader is an attendance exception
            assertEquals(1, ((ListView) a.findViewById(R.id.duty_exception_list)).getAdapter().getCount());
            ListView longest = a.findViewById(R.id.upload_longest_list);
            assertEquals(2, longest.getAdapter().getCount());
            // The first of the two longest upload breaks shows its duration in hours and minutes.
            assertEquals("中断时长: 3时30分", ((TextView) longest.getAdapter().getView(0, null, longest).findViewById(R.id.tv_time_long)).getText().toString());
        }
    }
}
