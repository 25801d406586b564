/*
 * Robolectric tests for two analysis screens, run against a local platform server that each test
 * starts, logs into as the mine user, and stops. The first test opens the fault statistics of unit
 * 1001 and waits for the server-backed list to fill. It then checks the alarm and fault totals and
 * the intent a type row starts. It also sends a time range back from the filter and checks the
 * period label. The second test opens the record list of one type, pulls a second page through the
 * load-more listener, and checks the chart intent a row starts.
 */
package com.zenrilin.qhny.ui.analyse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.zenrilin.qhny.R;
import com.zenrilin.qhny.TestServer;
import com.zenrilin.qhny.ui.safety.ChartDetailTimeActivity;
import com.zenrilin.qhny.ui.safety.TimeSearchActivity;

import java.time.Duration;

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

/** Abnormal totals of a unit by type, and the records of one type. */
@RunWith(RobolectricTestRunner.class)
public class FaultStatisticTest {
    /**
     * Set in setUp and stopped in tearDown, so every test runs against a server of its own.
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
    public void totalsAndTypesShowAndATypeOpensItsRecords() throws Exception {
        // as SafetyMonitorFragment starts it
        Intent intent = new Intent().putExtra("unitId", "1001").putExtra("unitName", "江仓一号煤矿");
        // The try block closes the controller when the test ends, even when an assertion fails.
        try (ActivityController<FaultStatisticActivity> c = Robolectric.buildActivity(FaultStatisticActivity.class, intent).setup()) {
            FaultStatisticActivity a = c.get();
            ListView list = a.findViewById(R.id.list_fault);
            // The list is filled by a server reply, so the test waits for the two type rows
            // instead of reading the adapter at once; a false result from waitFor fails the test.
            assertTrue(TestServer.waitFor(() -> list.getAdapter().getCount() == 2));
            // The server's data for unit 1001 yields 4 alarms and 2 faults.
            assertEquals("4", ((TextView) a.findViewById(R.id.tv_alarm_num)).getText().toString());
            assertEquals("2", ((TextView) a.findViewById(R.id.tv_fault_num)).getText().toString());

            // Position 1 is the second type row; its typeId 1011 goes on, and the unit name is
            // passed as the title.
            list.performItemClick(null, 1, 1);
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(FaultDetailListActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("1011", next.getStringExtra("typeId"));
            assertEquals("江仓一号煤矿", next.getStringExtra("title"));

            // The filter icon starts the time search for a result and passes type "1".
            a.findViewById(R.id.iv_filter).performClick();
            ShadowActivity.IntentForResult search = shadowOf(a).getNextStartedActivityForResult();
            assertEquals(TimeSearchActivity.class.getName(), search.intent.getComponent().getClassName());
            assertEquals("1", search.intent.getStringExtra("type"));
            // Here 101 is the result code handed back, together with the chosen range.
            shadowOf(a).receiveResult(search.intent, 101, new Intent().putExtra("startTime", "2026-12-01 00:00")
                    .putExtra("endTime", "2026-12-10 00:00").putExtra("isAdjust", true));
            // Only the dates reach the label: "2026-12-01 00:00" and "2026-12-10 00:00" show as
            // 2026-12-01 — 2026-12-10.
            assertEquals("统计时段:  2026-12-01 — 2026-12-10", ((TextView) a.findViewById(R.id.tv_time)).getText().toString());
        }
    }

    @Test
    public void recordsOfATypeArePagedAndARowOpensItsChart() throws Exception {
        Intent intent = new Intent().putExtra("typeId", "1010").putExtra("title", "江仓一号煤矿").putExtra("unitId", "1001")
                .putExtra("startTime", "2026-12-17 00:00").putExtra("endTime", "2026-12-18 00:00");
        try (ActivityController<FaultDetailListActivity> c = Robolectric.buildActivity(FaultDetailListActivity.class, intent).setup()) {
            FaultDetailListActivity a = c.get();
            ListView list = a.findViewById(R.id.list_fault_detail);
            // The first page holds 20 records.
            assertTrue(TestServer.waitFor(() -> list.getAdapter().getCount() == 20));
            TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_name);
            assertEquals("(001A02)11采煤工作面2号测点", name.getText().toString());

            // The layout keeps its listener in a private field, so the test reads it by reflection
            // and calls it as a pull-up would.
            SmartRefreshLayout layout = a.findViewById(R.id.refreshLayout);
            ((OnLoadMoreListener) ReflectionHelpers.getField(layout, "onLoadMoreListener")).onLoadMore(layout);
            // Advancing the main looper clock by a second lets delayed work queued by the
            // load-more run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // The second page adds 10 rows to the first 20, for 30 in all.
            assertTrue(TestServer.waitFor(() -> list.getAdapter().getCount() == 30));

            // The detail link of the first row opens the time chart for device 100102 as an
            // analogue curve, starting at that record's time with seconds.
            list.getAdapter().getView(0, null, list).findViewById(R.id.tv_detail).performClick();
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(ChartDetailTimeActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("100102", next.getStringExtra("deviceId"));
            assertTrue(next.getBooleanExtra("type", false));
            assertEquals("2026-12-17 01:10:00", next.getStringExtra("beginTime"));
        }
    }
}
