/*
 * Opens MineHomeActivity with the unitId and name extras the mine list passes, shows one tab, and
 * checks what that tab displays and which screens its views start. Every test must call open
 * first: it builds the activity, stores the controller that tearDown closes, and polls one view
 * until the server's answer appears. text flattens a grid into name=number tiles so a whole grid
 * compares as one string. tap clicks a grid tile and returns the intent it started, and
 * assertStarts checks the target class plus extras given as key, value pairs. The two notification
 * tests set or clear the briefing date tag before calling open.
 */
package com.zenrilin.qhny.fragment.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.zenrilin.qhny.R;
import com.zenrilin.qhny.TestServer;
import com.zenrilin.qhny.ui.analyse.SafetyBriefingActivity;
import com.zenrilin.qhny.ui.danger.FocusActivity;
import com.zenrilin.qhny.ui.device.DeviceRealExceptionActivity;
import com.zenrilin.qhny.ui.safety.MineHomeActivity;
import com.zenrilin.qhny.ui.safety.MineInfoActivity;
import com.zenrilin.qhny.ui.safety.RealTimeExceptionActivity;
import com.zenrilin.qhny.ui.staff.LocationChartDetailActivity;
import com.zenrilin.qhny.ui.staff.LocationActivity;
import com.zenrilin.qhny.util.DateUtil;
import com.zenrilin.qhny.util.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import platformserver.PlatformServer;

/** The mine's four tabs in MineHomeActivity, opened as the mine list opens it (unitId, name). */
@RunWith(RobolectricTestRunner.class)
public class MineTabsTest {
    private PlatformServer server;
    /**
     * open sets this and tearDown closes it, so a test that never reaches open fails in tearDown
     * as well.
     */
    private ActivityController<MineHomeActivity> controller;
    private MineHomeActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        TestServer.login(TestServer.REGION_USER, TestServer.REGION_PASSWORD);
    }

    @After
    public void tearDown() {
        controller.close();
        TestServer.stop(server);
    }

    /** Opens mine 1001, shows the tab and waits for the server's answer to show in the view. */
    private View open(int tab, int id, String expected) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MineHomeActivity.class);
        intent.putExtra("name", "江仓一号煤矿");
        intent.putExtra("unitId", "1001");
        controller = Robolectric.buildActivity(MineHomeActivity.class, intent).setup();
        activity = controller.get();
        // After showFragment picks the tab, the fragment at the same index in the manager is taken
        // as that tab's page. This relies on the fragments having been added in tab order.
        activity.showFragment(tab);
        View view = activity.getSupportFragmentManager().getFragments().get(tab).getView();
        // The tab fills in from the server after setup, so the test polls until the chosen view's
        // text equals expected.
        assertTrue(TestServer.waitFor(() -> expected.equals(text(view, id))));
        return view;
    }

    /** A text view's text, or a grid's tiles as "name=number" (or just the name where there is no number). */
    private static String text(View parent, int id) {
        View v = parent.findViewById(id);
        if (v instanceof GridView) {
            GridView g = (GridView) v;
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < g.getAdapter().getCount(); i++) {
                View item = g.getAdapter().getView(i, null, g);
                TextView number = item.findViewById(R.id.tv_number);
                // A tile with a number view takes its name from tv_title. A tile without one takes
                // it from tv_item and contributes only the name.
                TextView name = item.findViewById(number == null ? R.id.tv_item : R.id.tv_title);
                // Tiles are joined by single spaces, so two tiles read as "a=1 b=2".
                b.append(b.length() > 0 ? " " : "").append(name.getText()).append(number == null ? "" : "=" + number.getText());
            }
            return b.toString();
        }
        return ((TextView) v).getText().toString();
    }

    private Intent tap(View parent, int gridId, int position) {
        ((GridView) parent.findViewById(gridId)).performItemClick(null, position, position);
        // Returns the next started activity's intent, or null if the tile started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertStarts(Class<?> screen, Intent intent, String... extras) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // extras must come as key, value pairs, so the index steps by two.
        for (int i = 0; i < extras.length; i += 2) {
            // The key is also the assertion message, so a failure names the extra that differed.
            assertEquals(extras[i], extras[i + 1], intent.getStringExtra(extras[i]));
        }
    }

    /** The home tab: the mine's summary and staff counters, and the screens its parts open. */
    @Test
    public void homeTabShowsTheMineAndOpensItsScreens() throws Exception {
        View v = open(0, R.id.tv_name, "江仓一号煤矿");
        assertEquals("高瓦斯", text(v, R.id.tv_level));
        assertEquals("120万吨", text(v, R.id.tv_production));
        assertEquals("86", text(v, R.id.tv_total));
        assertEquals("2", text(v, R.id.tv_leader));
        // follow = 2 leaders + 3 + 2 + 1 followers; working = the rest of the 86
        assertEquals("8", text(v, R.id.tv_follow));
        assertEquals("78", text(v, R.id.tv_working));
        assertEquals("1", text(v, R.id.tv_gas));
        // The device grid fills in separately from the name that open waited for, so it is polled
        // on its own.
        assertTrue(TestServer.waitFor(() -> text(v, R.id.grid_home_device).equals("皮带运输=3 主通风=4 主排水=2 提升机=2")));

        v.findViewById(R.id.tv_name).performClick();
        // Clicking the name opens the mine info screen with the mine's id and name.
        assertStarts(MineInfoActivity.class, shadowOf(activity).getNextStartedActivity(), "unitId", "1001", "unitName", "江仓一号煤矿");
        v.findViewById(R.id.ll_gas).performClick();
        assertStarts(RealTimeExceptionActivity.class, shadowOf(activity).getNextStartedActivity(),
                "unitId", "1001", "statusId", "20", "typeId", "1010", "title", "瓦斯报警");
        // Tile 1 of the device grid opens the live exception list for one subsystem, with its own
        // title.
        assertStarts(DeviceRealExceptionActivity.class, tap(v, R.id.grid_home_device, 1),
                "unitId", "1001", "subSysId", "1016", "title", "主通风实时异常");
        assertStarts(SafetyBriefingActivity.class, tap(v, R.id.grid_other, 0), "unitId", "1001", "unitName", "江仓一号煤矿");
    }

    /** The daily briefing is posted on its channel once the mine's name is in, and its tap opens the briefing. */
    @Test
    public void dailyBriefingNotificationOpensTheBriefing() throws Exception {
        // Clearing the tag makes today's briefing count as unread, so open should post it.
        PreferenceManager.getInstance().removeSafetyBriefingDateTag();
        open(0, R.id.tv_name, "江仓一号煤矿");
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The briefing is posted under notification id 1.
        Notification n = shadowOf(nm).getNotification(1);
        assertEquals("safetyBriefing", n.getChannelId());
        assertEquals("每日安全简报", nm.getNotificationChannel("safetyBriefing").getName());
        assertTrue(shadowOf(n).getContentText().toString().startsWith("江仓一号煤矿"));
        // Tapping the notification leads to the same briefing screen and extras as the home tab's
        // briefing tile.
        assertStarts(SafetyBriefingActivity.class, shadowOf(n.contentIntent).getSavedIntent(),
                "unitId", "1001", "unitName", "江仓一号煤矿");
    }

    /** Once the day's briefing has been read, it is not posted again that day. */
    @Test
    public void briefingReadTodayIsNotPostedAgain() throws Exception {
        // With the tag set to today's date, the briefing counts as read, so nothing is posted
        // under id 1.
        PreferenceManager.getInstance().setSafetyBriefingDateTag(DateUtil.getCurrentDate());
        open(0, R.id.tv_name, "江仓一号煤矿");
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(nm).getNotification(1));
    }

    /** The safety-monitoring tab: alarm and sensor counts of the mine, each tile opening the live list. */
    @Test
    public void safetyTabShowsCountsAndOpensTheLiveList() throws Exception {
        // The alarm grid is polled as the sign that the tab has loaded. The sensor grid is
        // compared only by its first three tiles.
        View v = open(1, R.id.grid_alarm, "报警=1 故障=2 断电=0 预警=3");
        assertTrue(text(v, R.id.grid_safety).startsWith("瓦斯=36 一氧化碳=18 风速=12"));
        // An alarm tile passes its status with typeId -1, whereas the sensor tile below passes
        // statusId -1 with its own type and title.
        assertStarts(RealTimeExceptionActivity.class, tap(v, R.id.grid_alarm, 1),
                "unitId", "1001", "statusId", "4", "typeId", "-1");
        assertStarts(RealTimeExceptionActivity.class, tap(v, R.id.grid_safety, 0),
                "unitId", "1001", "statusId", "-1", "typeId", "1010", "title", "瓦斯实时监测");
        // Tile 2 of the table grid opens the focus screen for this mine.
        assertStarts(FocusActivity.class, tap(v, R.id.grid_table, 2), "unitId", "1001", "unitName", "江仓一号煤矿");
    }

    /** The staff-location tab: staff counts, and the time-underground chart whose double tap opens the chosen bar's staff. */
    @Test
    public void locationTabChartOpensTheChosenBar() throws Exception {
        View v = open(2, R.id.grid_staff, "作业人员=86 带班跟班=8 当日出勤=214 异常人员=1");
        assertStarts(LocationActivity.class, tap(v, R.id.grid_table, 0), "unitId", "1001", "name", "江仓一号煤矿");
        BarChart chart = v.findViewById(R.id.chart_bar);
        // The chart data arrives separately from the staff grid, so the test polls for it.
        assertTrue(TestServer.waitFor(() -> chart.getData() != null));
        // The chart has 25 bars, indices 0 to 24.
        assertEquals(25, ((BarDataSet) chart.getData().getDataSetByIndex(0)).getEntryCount());
        // Per the expected extras, bar 6 covers 6×60=360 to 7×60=420 minutes.
        chart.highlightValue(new Highlight(6, 15, 0), true);
        // The double tap is delivered straight to the chart's gesture listener, which opens the
        // highlighted bar's staff.
        chart.getOnChartGestureListener().onChartDoubleTapped(null);
        assertStarts(LocationChartDetailActivity.class, shadowOf(activity).getNextStartedActivity(),
                "unitId", "1001", "name", "江仓一号煤矿", "stopMin", "360", "stopMax", "420");
        // the last bar holds everyone over 24 hours: no upper bound
        chart.highlightValue(new Highlight(24, 1, 0), true);
        chart.getOnChartGestureListener().onChartDoubleTapped(null);
        // Bar 24 gives 24×60=1440 as its lower bound and an empty upper bound.
        assertStarts(LocationChartDetailActivity.class, shadowOf(activity).getNextStartedActivity(),
                "stopMin", "1440", "stopMax", "");
    }
}
