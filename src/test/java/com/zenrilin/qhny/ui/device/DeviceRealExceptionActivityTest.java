/*
 * Checks a subsystem's real-time alarm list under Robolectric against a test server, logged in as
 * the mine user. The screen loads three rows for the given subsystem and unit. A row shows its
 * alarm status, and its chart link starts the chart screen with that row's device, the unit and a
 * boolean type flag.
 */
package com.zenrilin.qhny.ui.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.RuntimeEnvironment;

import platformserver.PlatformServer;

/** A subsystem's real-time alarms, as MineHomeFragment opens them; a row's 曲线 opens its device's chart. */
@RunWith(RobolectricTestRunner.class)
public class DeviceRealExceptionActivityTest {
    /**
     * Kept from setUp so tearDown stops the same server this test started.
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
    public void rowsShowTheirStatusAndTheChartOpensForTheRowsDevice() throws Exception {
        // The intent names the screen directly and carries the title, subsystem and unit extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceRealExceptionActivity.class);
        intent.putExtra("title", "皮带运输实时异常");
        intent.putExtra("subSysId", "1004");
        intent.putExtra("unitId", "1001");
        DeviceRealExceptionActivity a = Robolectric.buildActivity(DeviceRealExceptionActivity.class, intent).setup().get();
        ListView list = a.findViewById(R.id.list_record);
        // The subsystem has three current rows in the test server's data.
        assertTrue(TestServer.waitFor(() -> list.getAdapter().getCount() == 3));
        // Row 1 is the one expected to be in alarm.
        View row = list.getAdapter().getView(1, null, list);
        assertTrue(((TextView) row.findViewById(R.id.tv_status)).getText().toString().contains("报警"));

        // The chart link is tapped on a detached row view; its listener still starts the chart for
        // that row.
        row.findViewById(R.id.tv_chart).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ChartDetailActivity.class.getName(), next.getComponent().getClassName());
        // "501" is the device of row 1, so a chart started for another row's device would fail
        // here.
        assertEquals("501", next.getStringExtra("deviceId"));
        assertEquals("1001", next.getStringExtra("unitId"));
        // The type flag is read with default false, so true must be set explicitly.
        assertTrue(next.getBooleanExtra("type", false));
    }
}
