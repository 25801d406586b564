/*
 * Checks a mine's real-time list under Robolectric against a test server that is started before
 * and stopped after the test. The screen starts with the extras SafetyMonitorFragment sends. The
 * test waits for six rows and idles the main looper so laid-out children exist. It then checks the
 * second row's texts, the DeviceDetailActivity intent that its tap records, and the
 * ChartDetailActivity intent from the fifth row's chart cell.
 */
package com.zenrilin.qhny.ui.safety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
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

import java.time.Duration;

import platformserver.PlatformServer;

/** Real-time values of a mine: the list, a row's detail and a row's chart. */
@RunWith(RobolectricTestRunner.class)
public class RealTimeExceptionActivityTest {
    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    @Test
    public void showsTheMinesPointsAndOpensDetailAndChart() throws Exception {
        // as SafetyMonitorFragment starts it
        Intent intent = new Intent().putExtra("unitId", "1001").putExtra("statusId", "-1")
                .putExtra("typeId", "-1").putExtra("title", "实时监测");
        try (ActivityController<RealTimeExceptionActivity> c =
                     Robolectric.buildActivity(RealTimeExceptionActivity.class, intent).setup()) {
            RealTimeExceptionActivity a = c.get();
            ListView list = a.findViewById(R.id.address_list);
            assertTrue(TestServer.waitFor(() -> list.getAdapter().getCount() == 6));
            // Idling 100 ms lets the ListView lay out, so getChildAt(1) returns the shown second
            // row.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertEquals("实时监测", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());

            // the second row: a methane alarm
            android.view.View row = list.getChildAt(1);
            assertEquals("(A02)1301工作面上隅角", ((TextView) row.findViewById(R.id.tv_device_number)).getText().toString());
            assertEquals("报警", ((TextView) row.findViewById(R.id.tv_device_status)).getText().toString());
            assertEquals("监测值: 1.05%", ((TextView) row.findViewById(R.id.tv_current_value)).getText().toString());
            assertEquals("报警开始时间: 2026-12-17 09:00:00", ((TextView) row.findViewById(R.id.tv_start_time)).getText().toString());

            // The row, position 1 and id 1 are passed as a tap on the second row would pass them.
            list.performItemClick(row, 1, 1);
            Intent detail = shadowOf(a).getNextStartedActivity();
            assertEquals(DeviceDetailActivity.class.getName(), detail.getComponent().getClassName());
            // The detail gets the whole row as JSON, the same shape DeviceDetailActivityTest feeds
            // as its content extra.
            assertEquals("10010002", JSONObject.parseObject(detail.getStringExtra("content")).getString("DeviceId"));

            // the chart of a switch point (fifth row) gets the point's ids and the switch flag
            list.getAdapter().getView(4, null, list).findViewById(R.id.tv_chart2).performClick();
            Intent chart = shadowOf(a).getNextStartedActivity();
            assertEquals(ChartDetailActivity.class.getName(), chart.getComponent().getClassName());
            assertEquals("10010005", chart.getStringExtra("deviceId"));
            assertEquals("1001", chart.getStringExtra("unitId"));
            // With true as the default, this passes only if the type extra is present and false
            // for the switch point.
            assertFalse(chart.getBooleanExtra("type", true));
        }
    }
}
