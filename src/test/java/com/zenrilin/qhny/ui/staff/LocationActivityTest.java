/*
 * Checks the headcount charts of one unit, the staff list of one underground-duration bucket, and
 * the GIS web page, each against a per-test PlatformServer. Login as the region user happens in
 * setUp. Bars are tapped through tapBar, which waits for the chart data and then highlights one
 * entry so the chart's listener starts the staff list. The captured Intent is then checked, and in
 * one case used to build the next activity.
 */
package com.zenrilin.qhny.ui.staff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.highlight.Highlight;
import com.zenrilin.qhny.R;
import com.zenrilin.qhny.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import platformserver.PlatformServer;

/**
 * Headcount charts of one unit: a bar of each page opens the staff behind it; the staff of one
 * underground-duration bucket; the GIS page.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationActivityTest {
    /**
     * Its port also builds the GIS address in the last test.
     */
    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        TestServer.login(TestServer.REGION_USER, TestServer.REGION_PASSWORD);
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    /** Waits for the chart's bars and taps the bar at index i (bars stand at x = i * 10). */
    private static void tapBar(LocationActivity a, int chartId, int bars, int i) throws Exception {
        HorizontalBarChart chart = a.findViewById(chartId);
        assertNotNull(chart);
        // Waits until the chart holds exactly the given number of entries, so the tap never lands
        // before the counts have loaded.
        assertTrue(TestServer.waitFor(() -> chart.getData() != null && chart.getData().getEntryCount() == bars));
        // Passing true to highlightValue notifies the chart's value-selected listener as a user
        // tap would; for index 2 the x value is 20.
        chart.highlightValue(new Highlight(i * 10, 1, 0), true);
    }

    @Test
    public void barsOpenTheStaffOfADepartmentAndOfAStation() throws Exception {
        // as MineHomeFragment's total counter starts it
        Intent intent = new Intent().putExtra("unitId", "1001").putExtra("name", "江仓一号煤矿");
        try (ActivityController<LocationActivity> c = Robolectric.buildActivity(LocationActivity.class, intent).setup()) {
            LocationActivity a = c.get();
            assertEquals("江仓一号煤矿井下人员", AttendanceTest.text(a, R.id.tv_title));
            // The department chart has five bars, and tapping index 2 opens that department's
            // staff list for the unit.
            tapBar(a, R.id.chart_bar_department, 5, 2);
            Intent staff = shadowOf(a).getNextStartedActivity();
            assertEquals(PersonListActivity.class.getName(), staff.getComponent().getClassName());
            assertEquals("掘进二队", staff.getStringExtra("Department"));
            assertEquals("1001", staff.getStringExtra("unitId"));

            // The station chart has four bars; its tap passes a device id and a station title
            // instead of a department.
            tapBar(a, R.id.chart_bar_type, 4, 3);
            staff = shadowOf(a).getNextStartedActivity();
            assertEquals("904", staff.getStringExtra("deviceId"));
            assertEquals("1102综采工作面", staff.getStringExtra("title"));

            // The duty chart has six bars, and index 1 passes its duty under the key DutyName.
            tapBar(a, R.id.chart_bar_position, 6, 1);
            staff = shadowOf(a).getNextStartedActivity();
            assertEquals("副矿长", staff.getStringExtra("DutyName"));
            // each page hides its loading dialog once its counts are in
            for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
                assertFalse(d.isShowing());
            }

            // The staff list is built from the last captured Intent, the duty one, so its title is
            // that duty plus a fixed suffix.
            try (ActivityController<PersonListActivity> p = Robolectric.buildActivity(PersonListActivity.class, staff).setup()) {
                assertEquals("副矿长井下人员", AttendanceTest.text(p.get(), R.id.tv_title));
                ListView list = AttendanceTest.loaded(p.get(), R.id.list_person, 1);
                shadowOf(list).performItemClick(0);
                assertEquals(StaffDetailActivity.class.getName(), shadowOf(p.get()).getNextStartedActivity().getComponent().getClassName());
            }
        }
    }

    @Test
    public void durationBucketListsTheUnitsStaff() throws Exception {
        // as the mine page's duration chart starts it for the bar of one to two hours
        Intent intent = new Intent().putExtra("unitId", "1002").putExtra("name", "聚乎更二号煤矿")
                .putExtra("stopMin", "60").putExtra("stopMax", "120");
        try (ActivityController<LocationChartDetailActivity> c = Robolectric.buildActivity(LocationChartDetailActivity.class, intent).setup()) {
            LocationChartDetailActivity a = c.get();
            // Three staff fall in this bucket, and the title joins the unit name with a fixed
            // suffix.
            ListView list = AttendanceTest.loaded(a, R.id.list_person, 3);
            assertEquals("聚乎更二号煤矿入井时长人员明细", AttendanceTest.text(a, R.id.tv_title));
            // The third row's track link carries that person's staff id.
            AttendanceTest.row(list, 2).findViewById(R.id.tv_detail).performClick();
            Intent trail = shadowOf(a).getNextStartedActivity();
            assertEquals(TrailActivity.class.getName(), trail.getComponent().getClassName());
            assertEquals("10023", trail.getStringExtra("staffId"));
            a.findViewById(R.id.iv_filter).performClick();
            // The filter's next screen receives followType -1.
            assertEquals("-1", shadowOf(a).getNextStartedActivity().getStringExtra("followType"));
        }
    }

    @Test
    public void gisPageLoadsTheGivenAddress() throws Exception {
        // The address is built from the running test server's port.
        String url = "http://127.0.0.1:" + server.getPort() + "/mine/view/index.html?mineid=1001";
        Intent intent = new Intent().putExtra("mUrl", url).putExtra("mTitle", "GIS融合");
        try (ActivityController<WebGISActivity> c = Robolectric.buildActivity(WebGISActivity.class, intent).setup()) {
            assertEquals("GIS融合", AttendanceTest.text(c.get(), R.id.tv_title));
            // The shadow WebView records the last URL passed to it, so the check compares the
            // exact address given in the extra.
            assertEquals(url, shadowOf((WebView) c.get().findViewById(R.id.wb_content)).getLastLoadedUrl());
        }
    }
}
