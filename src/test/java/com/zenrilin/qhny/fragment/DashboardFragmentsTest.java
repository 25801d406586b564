package com.zenrilin.qhny.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.Chart;
import com.zenrilin.qhny.R;
import com.zenrilin.qhny.TestServer;
import com.zenrilin.qhny.ui.safety.MonthExceptionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import platformserver.PlatformServer;

/** The charts and production tabs of the main screen, each in a plain host until MainActivity can come in. */
@RunWith(RobolectricTestRunner.class)
public class DashboardFragmentsTest {
    private PlatformServer server;
    private ActivityController<FragmentActivity> controller;
    private FragmentActivity a;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        TestServer.login(TestServer.REGION_USER, TestServer.REGION_PASSWORD);
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        a = controller.get();
    }

    @After
    public void tearDown() {
        controller.close();
        server.stop();
    }

    private void show(Fragment f) {
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
    }

    private static String cell(AdapterView<?> grid, int position, int id) {
        View v = grid.getAdapter().getView(position, null, grid);
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private Intent tap(AdapterView<?> grid, int position) {
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void bigDataShowsTheChartsAndOpensTheMonthsExceptions() throws Exception {
        show(new BigDataFragment());
        AdapterView<?> tiles = a.findViewById(R.id.grid_produce);
        assertTrue(TestServer.waitFor(() -> cell(tiles, 1, R.id.tv_number).equals("5")));
        assertTrue(TestServer.waitFor(() -> cell(tiles, 0, R.id.tv_number).matches("\\d+")));
        for (int id : new int[]{R.id.chart_fault, R.id.chart_alarm, R.id.chart_danger, R.id.chart_pie_danger, R.id.chart_risk, R.id.chart_three}) {
            Chart chart = a.findViewById(id);
            assertTrue(TestServer.waitFor(() -> chart.getData() != null));
        }
        Intent faults = tap(tiles, 1);
        assertEquals(MonthExceptionActivity.class.getName(), faults.getComponent().getClassName());
        assertEquals("23", faults.getStringExtra("statusId"));
        assertEquals("-1", faults.getStringExtra("unitId"));
        // the four filter values that the screen reads come along, empty as from the home screen
        assertEquals("", faults.getStringExtra("minValue"));
        assertEquals("", faults.getStringExtra("maxValue"));
        assertEquals("", faults.getStringExtra("minTime"));
        assertEquals("", faults.getStringExtra("maxTime"));
        assertEquals("20,21,22", tap(tiles, 0).getStringExtra("statusId"));
    }

    @Test
    public void produceShowsTheDayMonthAndYearFigures() throws Exception {
        show(new ProduceFragment());
        AdapterView<?> t = a.findViewById(R.id.grid_produce);
        assertTrue(TestServer.waitFor(() -> cell(t, 0, R.id.tv_number).equals("6000.0 吨")));
        assertTrue(TestServer.waitFor(() -> cell(t, 5, R.id.tv_number).equals("3100.0 吨")));
        assertTrue(TestServer.waitFor(() -> cell(t, 3, R.id.tv_number).equals("15000.0 吨")));
        assertTrue(TestServer.waitFor(() -> cell(t, 2, R.id.tv_number).equals("4800.0 吨")));
        assertTrue(TestServer.waitFor(() -> cell(t, 1, R.id.tv_number).equals("22.00 米")));
        AdapterView<?> stock = a.findViewById(R.id.grid_reserves);
        assertTrue(TestServer.waitFor(() -> stock.getAdapter().getCount() == 2));
        assertEquals("36500 吨", cell(stock, 0, R.id.tv_number));
        Chart chart = a.findViewById(R.id.chart_peel);
        assertTrue(TestServer.waitFor(() -> chart.getData() != null));

        a.findViewById(R.id.btn_month).performClick();
        assertEquals("月产量", cell(t, 0, R.id.tv_title));
        assertEquals("110800.0 吨", cell(t, 0, R.id.tv_number));
        assertEquals("8800.0 吨", cell(a.findViewById(R.id.grid_product), 2, R.id.tv_number));
    }
}
