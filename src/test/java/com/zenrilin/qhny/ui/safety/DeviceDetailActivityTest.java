/*
 * Drives the point detail screen under Robolectric against a local test server that is started
 * before and stopped after each test. Each test passes one real-time row as the JSON "content"
 * extra. It builds the activity, waits until the server-fed views hold text, and then checks the
 * texts and which sections are shown. For the analog point it also checks the chart intent that a
 * click on the chart label records. The two rows differ in TypeId, ShowText and status, which is
 * what the layout and the shown fields are checked against.
 */
package com.zenrilin.qhny.ui.safety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zenrilin.qhny.R;
import com.zenrilin.qhny.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import platformserver.PlatformServer;

/** The point detail: the row's live value, the fetched thresholds or state names, its chart. */
@RunWith(RobolectricTestRunner.class)
public class DeviceDetailActivityTest {
    /**
     * An analog methane row in alarm. Its AlarmBeginTime lies twenty minutes before its
     * SourceTime, which is the span the duration assertion below expects as 20分0秒.
     */
    private static final String ANALOG = "{\"DeviceId\":\"10010002\",\"UnitId\":1001,\"TypeId\":\"1010\",\"TypeName\":\"甲烷\","
            + "\"ShowText\":\"1.05%\",\"StatusId\":\"3\",\"StatusName\":\"甲烷报警\",\"SourceTime\":\"2026-12-17 09:00:00\","
            + "\"AlarmBeginTime\":\"2026-12-17 08:40:00\"}";
    /**
     * A switch row with a normal status and no AlarmBeginTime, matching the expectation that the
     * duration line stays hidden.
     */
    private static final String SWITCH = "{\"DeviceId\":\"10010004\",\"UnitId\":1001,\"TypeId\":\"2007\",\"TypeName\":\"风门开关\","
            + "\"ShowText\":\"开\",\"StatusId\":\"1\",\"StatusName\":\"正常\",\"SourceTime\":\"2026-12-17 09:00:00\"}";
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
     * Casts without a check, so the id must name a TextView in the activity's layout, or the test
     * fails with a ClassCastException.
     */
    private static String text(DeviceDetailActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void analogPointShowsThresholdsAndOpensItsCurve() throws Exception {
        Intent intent = new Intent().putExtra("content", ANALOG);
        try (ActivityController<DeviceDetailActivity> c =
                     Robolectric.buildActivity(DeviceDetailActivity.class, intent).setup()) {
            DeviceDetailActivity a = c.get();
            // The device number only fills after the server answers. Waiting on it first keeps the
            // following assertions from reading an empty view.
            assertTrue(TestServer.waitFor(() -> text(a, R.id.tv_device_number).length() > 0));
            assertEquals("(A02)1301工作面上隅角", text(a, R.id.tv_device_number));
            assertEquals("实时值: 1.05%", text(a, R.id.tv_point_value));
            // the status name is shortened to its keyword; 20 minutes from the alarm start to the reading
            assertEquals("报警持续时间: 20分0秒", text(a, R.id.tv_time_long));
            assertEquals("单位: %", text(a, R.id.tv_type));
            assertEquals("上限报警: 1.00", text(a, R.id.tv_up_alarm));
            assertEquals("下限报警: —", text(a, R.id.tv_down_alarm));
            assertEquals(View.VISIBLE, a.findViewById(R.id.ll_analog).getVisibility());
            assertEquals(View.GONE, a.findViewById(R.id.ll_switch).getVisibility());

            a.findViewById(R.id.tv_recent_chart).performClick();
            // Robolectric records the start instead of running it, so this pops the intent the
            // click produced and the chart screen itself never opens.
            Intent chart = shadowOf(a).getNextStartedActivity();
            assertEquals(ChartDetailActivity.class.getName(), chart.getComponent().getClassName());
            assertEquals("10010002", chart.getStringExtra("deviceId"));
            assertEquals("1001", chart.getStringExtra("unitId"));
            // The default of false means this passes only if the "type" extra is present and true
            // for the analog point.
            assertTrue(chart.getBooleanExtra("type", false));
        }
    }

    @Test
    public void switchPointShowsItsStateNames() throws Exception {
        Intent intent = new Intent().putExtra("content", SWITCH);
        try (ActivityController<DeviceDetailActivity> c =
                     Robolectric.buildActivity(DeviceDetailActivity.class, intent).setup()) {
            DeviceDetailActivity a = c.get();
            // A switch point fills its state-name fields from the server, so the test waits on one
            // of them before reading any text.
            assertTrue(TestServer.waitFor(() -> text(a, R.id.tv_status_zero).length() > 0));
            // the detail is the record of this point, not of the one above
            assertEquals("(D01)1301回风联络巷风门", text(a, R.id.tv_device_number));
            assertEquals("关", text(a, R.id.tv_status_zero));
            assertEquals("开", text(a, R.id.tv_status_one));
            assertEquals("近期状态图", text(a, R.id.tv_recent_chart));
            assertEquals(View.GONE, a.findViewById(R.id.ll_analog).getVisibility());
            // a normal point hides its alarm start and duration
            assertEquals(View.GONE, a.findViewById(R.id.tv_time_long).getVisibility());
        }
    }
}
