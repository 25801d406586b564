/*
 * Robolectric tests for the live inspection screen and its result screen, each run against a local
 * server started and logged into as the mine user. Two tests start the inspection for a unit and
 * wait for the name label to show the end text. One of them uses unit 1001, which has items, and
 * checks the totals, the failing rows and the result intent. The other uses unit 1003, which has
 * nothing to inspect. The third test builds the result screen directly from a hand-written JSON
 * string. It checks the per-section counts, the collapsing of a section and the chart intent of a
 * device row.
 */
package com.zenrilin.qhny.ui.analyse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrilin.qhny.R;
import com.zenrilin.qhny.TestServer;
import com.zenrilin.qhny.ui.safety.ChartDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import platformserver.PlatformServer;

/** The live inspection of a unit and its result screen. */
@RunWith(RobolectricTestRunner.class)
public class OnlineCruiseTest {
    /**
     * Set in setUp and stopped in tearDown for each test.
     */
    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        TestServer.login(TestServer.MINE_USER, TestServer.MINE_PASSWORD);
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    @Test
    public void scanListsTheFailingItemsAndOpensTheResult() throws Exception {
        // as MineHomeFragment starts it
        Intent intent = new Intent().putExtra("unitId", "1001").putExtra("unitName", "江仓一号煤矿");
        // Mirrors the unitId and unitName extras the caller sets.
        try (ActivityController<OnlineCruiseActivity> c = Robolectric.buildActivity(OnlineCruiseActivity.class, intent).setup()) {
            OnlineCruiseActivity a = c.get();
            TextView name = a.findViewById(R.id.tv_name);
            // The scan finishes asynchronously; the label turning to the end text marks that it is
            // done.
            assertTrue(TestServer.waitFor(() -> "巡察结束".equals(name.getText().toString())));
            // The progress dialog is a private field, read by reflection to check that it was
            // dismissed when the scan ended.
            assertFalse(ReflectionHelpers.<ProgressDialog>getField(a, "dialog").isShowing());
            // 3 dt1 + 2 dt2 + 4 dt3 items; failing: two devices not "1", one licence, one dt3 "0"
            assertEquals("共巡察9项，发现 4 项不达标", ((TextView) a.findViewById(R.id.htv_total_cacheSize)).getText().toString());
            ListView list = a.findViewById(R.id.list_result);
            // Only the 4 failing items become rows, not all 9.
            assertEquals(4, list.getAdapter().getCount());
            // The clear bar shows once there are results.
            assertEquals(View.VISIBLE, a.findViewById(R.id.rl_clear).getVisibility());

            // Tapping a row's content opens the result screen, with the scan's JSON under
            // "result"; the check only needs the dt3 array to be in it.
            list.getAdapter().getView(0, null, list).findViewById(R.id.ll_content).performClick();
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(ScanResultActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(next.getStringExtra("result").contains("dt3"));
        }
    }

    @Test
    public void aUnitWithNothingToInspectEndsTheScanAtOnce() throws Exception {
        // Unit 1003 has no items, so the scan ends without any rows.
        Intent intent = new Intent().putExtra("unitId", "1003").putExtra("unitName", "大通北川煤矿");
        try (ActivityController<OnlineCruiseActivity> c = Robolectric.buildActivity(OnlineCruiseActivity.class, intent).setup()) {
            OnlineCruiseActivity a = c.get();
            TextView name = a.findViewById(R.id.tv_name);
            assertTrue(TestServer.waitFor(() -> "巡察结束".equals(name.getText().toString())));
            // With nothing inspected, both counts in the sentence are 0.
            assertEquals("共巡察0项，发现 0 项不达标", ((TextView) a.findViewById(R.id.htv_total_cacheSize)).getText().toString());
        }
    }

    @Test
    public void resultSortsTheItemsIntoSectionsAndADeviceOpensItsChart() throws Exception {
        // dt1 holds device rows, dt2 holds licence checks with IsOK, and dt3 holds system checks
        // with Status, keyed by SysName.
        String result = "{\"dt1\":[{\"UnitId\":\"1001\",\"DeviceId\":\"100101\",\"Code\":\"001A01\",\"Address\":\"11采煤工作面甲烷\",\"StatusId\":\"2\",\"ShowText\":\"1.05%\"}],"
                + "\"dt2\":[{\"InspectItem\":\"采矿许可证\",\"IsOK\":\"1\",\"DesTxt\":\"\"},{\"InspectItem\":\"安全生产许可证\",\"IsOK\":\"0\",\"DesTxt\":\"已过期\"}],"
                + "\"dt3\":[{\"SysName\":\"安全监控\",\"ContentName\":\"传感器\",\"ItemName\":\"传感器调校\",\"Condition\":\"≤15天\",\"InspectValue\":\"20\",\"Unit\":\"天\",\"Status\":\"0\"},"
                + "{\"SysName\":\"人员定位\",\"ContentName\":\"识别卡\",\"ItemName\":\"下井人数\",\"Condition\":\"≤120\",\"InspectValue\":\"86\",\"Unit\":\"人\",\"Status\":\"1\"},"
                + "{\"SysName\":\"其他\",\"ContentName\":\"\",\"ItemName\":\"\",\"Condition\":\"\",\"InspectValue\":\"\",\"Unit\":\"\",\"Status\":\"0\"}]}";
        try (ActivityController<ScanResultActivity> c = Robolectric.buildActivity(ScanResultActivity.class, new Intent().putExtra("result", result)).setup()) {
            ScanResultActivity a = c.get();
            // The data is laid out so each count is 1 or 0. The single dt1 device gives 1
            // exception, and only one of the two dt2 rows has IsOK "0". The 安全监控 row has Status
            // "0" and counts, while the 人员定位 row has Status "1" and gives 0.
            assertEquals("1", ((TextView) a.findViewById(R.id.tv_exception_num)).getText().toString());
            assertEquals("1", ((TextView) a.findViewById(R.id.tv_info_num)).getText().toString());
            assertEquals("1", ((TextView) a.findViewById(R.id.tv_safety_num)).getText().toString());
            assertEquals("0", ((TextView) a.findViewById(R.id.tv_location_num)).getText().toString());
            // a row of another system is in no section
            assertEquals(0, ((ListView) a.findViewById(R.id.mine_list)).getAdapter().getCount());
            ListView safety = a.findViewById(R.id.safety_list);
            // The result text joins InspectValue and Unit: "20" and "天" give 20天.
            assertEquals("20天", ((TextView) safety.getAdapter().getView(0, null, safety).findViewById(R.id.tv_result)).getText().toString());

            // Tapping the section header hides its body.
            a.findViewById(R.id.safety).performClick();
            assertEquals(View.GONE, a.findViewById(R.id.ll_safety).getVisibility());

            ListView exception = a.findViewById(R.id.exception_list);
            // Tapping the device's value opens its curve, carrying the row's DeviceId and UnitId.
            exception.getAdapter().getView(0, null, exception).findViewById(R.id.property).performClick();
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(ChartDetailActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("100101", next.getStringExtra("deviceId"));
            assertEquals("1001", next.getStringExtra("unitId"));
        }
    }
}
