/*
 * Drives two list screens under Robolectric against a local PlatformServer that is started for
 * each test and stopped after it, so the lists fill from real HTTP answers. Each test builds the
 * activity with the extras its caller sends and waits until the adapter holds the expected number
 * of rows. It then inflates rows straight from the adapter to read their text and click their
 * cells. Clicks are checked through the next intent Robolectric records, and the target screens
 * are never run.
 */
package com.zenrilin.qhny.ui.safety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

import platformserver.PlatformServer;

/** A mine's monitoring points and the area over-crowding list. */
@RunWith(RobolectricTestRunner.class)
public class RealTimeListActivityTest {
    /**
     * One server per test: setUp assigns it and tearDown stops it, so sample state from one test
     * does not reach the next.
     */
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
    public void pointsOpenTheirDetailAndChart() throws Exception {
        // as MineHomeFragment starts it
        Intent intent = new Intent().putExtra("unitId", "1002").putExtra("statusId", "-1").putExtra("title", "监测点");
        try (ActivityController<RealTimeListActivity> c =
                     Robolectric.buildActivity(RealTimeListActivity.class, intent).setup()) {
            RealTimeListActivity a = c.get();
            ListView list = a.findViewById(R.id.address_list);
            // Rows arrive asynchronously, so the count is polled rather than asserted at once;
            // unit 1002 has two points in the sample data.
            assertTrue(TestServer.waitFor(() -> list.getAdapter().getCount() == 2));
            // A null convertView forces a fresh inflate, so the row shows only what the adapter
            // binds for position 1.
            View row = list.getAdapter().getView(1, null, list);
            assertEquals("K01", ((TextView) row.findViewById(R.id.number)).getText().toString());
            assertEquals("有电", ((TextView) row.findViewById(R.id.property)).getText().toString());

            // The number cell opens the detail screen, which receives the whole row as a JSON
            // string in "content".
            row.findViewById(R.id.number).performClick();
            Intent detail = shadowOf(a).getNextStartedActivity();
            assertEquals(DeviceDetailActivity.class.getName(), detail.getComponent().getClassName());
            assertEquals("10020002", JSONObject.parseObject(detail.getStringExtra("content")).getString("DeviceId"));

            // The property cell of the first row opens the chart instead, which receives the
            // device id as its own extra and "type" set to true.
            list.getAdapter().getView(0, null, list).findViewById(R.id.property).performClick();
            Intent chart = shadowOf(a).getNextStartedActivity();
            assertEquals(ChartDetailActivity.class.getName(), chart.getComponent().getClassName());
            assertEquals("10020001", chart.getStringExtra("deviceId"));
            assertTrue(chart.getBooleanExtra("type", false));
        }
    }

    @Test
    public void overLoadMarksTheCrowdedArea() throws Exception {
        // The over-crowding list needs a logged-in region user; unitId "-1" then asks for every
        // area that user can see.
        TestServer.login(TestServer.REGION_USER, TestServer.REGION_PASSWORD);
        // as HomeFragment starts it
        Intent intent = new Intent().putExtra("unitId", "-1").putExtra("title", "区域超员");
        try (ActivityController<OverLoadActivity> c =
                     Robolectric.buildActivity(OverLoadActivity.class, intent).setup()) {
            OverLoadActivity a = c.get();
            ListView list = a.findViewById(R.id.data_list);
            // The sample data has three areas: the first is over its limit and the second is not,
            // so both status texts are covered.
            assertTrue(TestServer.waitFor(() -> list.getAdapter().getCount() == 3));
            View first = list.getAdapter().getView(0, null, list);
            assertEquals("江仓一号煤矿-1301综采工作面", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
            assertEquals("超员", ((TextView) first.findViewById(R.id.tv_status)).getText().toString());
            assertEquals("当前人数: 32", ((TextView) first.findViewById(R.id.tv_current_number)).getText().toString());
            assertEquals("正常", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_status)).getText().toString());
        }
    }
}
