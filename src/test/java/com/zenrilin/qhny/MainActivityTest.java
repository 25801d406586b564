/*
 * Robolectric tests of MainActivity as seen by the region user. setUp starts the server, logs in
 * through it, sets two preferences and only then builds the activity, so the saved user and
 * settings exist before the activity starts. Each test switches to a bottom-bar tab and polls with
 * TestServer.waitFor until adapter cells show the server's figures. It then taps tiles and checks
 * the class and extras of the next started activity. tearDown destroys the activity and stops the
 * server only after the requests under way have answered, so no answer spills into the next test.
 */
package com.zenrilin.qhny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.Chart;
import com.zenrilin.qhny.service.NotificationService;
import com.zenrilin.qhny.ui.login.LoginActivity;
import com.zenrilin.qhny.ui.safety.HomeExceptionHistoryActivity;
import com.zenrilin.qhny.ui.safety.MineHomeActivity;
import com.zenrilin.qhny.ui.safety.MineInfoActivity;
import com.zenrilin.qhny.ui.safety.MonthExceptionActivity;
import com.zenrilin.qhny.ui.safety.RealTimeExceptionActivity;
import com.zenrilin.qhny.ui.setting.SettingActivity;
import com.zenrilin.qhny.ui.web.WebVideoActivity;
import com.zenrilin.qhny.util.PreferenceManager;

import net.lucode.hackware.magicindicator.MagicIndicator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import platformserver.PlatformServer;

/** The main screen of a region user: its six tabs, their figures from the server and what their tiles open. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Created anew for each test and stopped in tearDown.
     */
    private PlatformServer server;
    private ActivityController<MainActivity> controller;
    /**
     * The activity under test, resumed and visible after setUp.
     */
    private MainActivity a;

    @Before
    public void setUp() throws Exception {
        // start() points the server-address preference at the new port; login builds its URL from
        // that preference, so these two calls cannot swap order.
        server = TestServer.start();
        TestServer.login(TestServer.REGION_USER, TestServer.REGION_PASSWORD);
        PreferenceManager.getInstance().setVideoServerAddress("https://127.0.0.1:443");
        PreferenceManager.getInstance().setNotificationTag(true);
        // setup() runs create, start, resume and visible, and idles the main looper once. Answers
        // that arrive later are picked up by waitFor.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        a = controller.get();
    }

    @After
    public void tearDown() {
        // The activity is destroyed before the server stops; stop waits for calls still under way
        // first.
        controller.close();
        TestServer.stop(server);
    }

    /** The text of a view in the cell at position of a grid or list, as its adapter draws it now. */
    private static String cell(AdapterView<?> grid, int position, int id) {
        // getView with no convertView inflates a fresh cell from the adapter's current data, so
        // the text is current even if the grid has not laid itself out since.
        View v = grid.getAdapter().getView(position, null, grid);
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private Intent tap(int gridId, int position) {
        AdapterView<?> grid = a.findViewById(gridId);
        // The click passes the position as both position and id. The next started activity is
        // taken from the shadow queue, so each tap reads only the intent it caused; the result is
        // null if the click started nothing.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        return shadowOf(a).getNextStartedActivity();
    }

    /** Taps a tab of the bottom bar and lets the fragment switch happen. */
    private void tab(int id) {
        a.findViewById(id).performClick();
        // The fragment switch is posted; idling runs it so the tab's views exist before the test
        // looks them up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String name(Intent i) {
        // Throws NullPointerException on an intent without an explicit component.
        return i.getComponent().getClassName();
    }

    @Test
    public void homeShowsTheRegionsFiguresAndOpensItsTiles() throws Exception {
        assertTrue(a.findViewById(R.id.btn_home).isSelected());
        AdapterView<?> safety = a.findViewById(R.id.grid_safety);
        // Only the number is awaited; the title is read straight after, from the same adapter.
        assertTrue(TestServer.waitFor(() -> cell(safety, 0, R.id.tv_number).equals("2")));
        assertEquals("瓦斯报警", cell(safety, 0, R.id.tv_title));
        AdapterView<?> staff = a.findViewById(R.id.grid_staff);
        assertTrue(TestServer.waitFor(() -> cell(staff, 0, R.id.tv_number).equals("386")));
        // Cell 3 is read without waiting, so the test expects it to be filled by the time cell 0
        // shows its figure.
        assertEquals("142", cell(staff, 3, R.id.tv_number));
        AdapterView<?> focus = a.findViewById(R.id.grid_focus);
        // Waiting on cell 2 alone, the test then reads cells 0 and 1 directly, expecting them to
        // be filled by then.
        assertTrue(TestServer.waitFor(() -> cell(focus, 2, R.id.tv_number).equals("1")));
        assertEquals("1", cell(focus, 0, R.id.tv_number));
        assertEquals("0", cell(focus, 1, R.id.tv_number));
        AdapterView<?> setting = a.findViewById(R.id.grid_setting);
        assertTrue(TestServer.waitFor(() -> cell(setting, 0, R.id.tv_number).equals("13")));
        AdapterView<?> mines = a.findViewById(R.id.grid_mine);
        assertEquals("聚乎更二号煤矿", cell(mines, 1, R.id.tv_item));

        // The first safety tile passes typeId 1010 and statusId 3 to RealTimeExceptionActivity.
        Intent alarm = tap(R.id.grid_safety, 0);
        assertEquals(RealTimeExceptionActivity.class.getName(), name(alarm));
        assertEquals("1010", alarm.getStringExtra("typeId"));
        assertEquals("3", alarm.getStringExtra("statusId"));
        assertEquals(WebVideoActivity.class.getName(), name(tap(R.id.grid_coordination, 0)));
        Intent gas = tap(R.id.grid_focus, 0);
        assertEquals(HomeExceptionHistoryActivity.class.getName(), name(gas));
        assertEquals("1", gas.getStringExtra("minValue"));
        // Mine cell 0 opens the mine's home screen, while cell 1 opens MineInfoActivity instead.
        Intent mine = tap(R.id.grid_mine, 0);
        assertEquals(MineHomeActivity.class.getName(), name(mine));
        assertEquals("1001", mine.getStringExtra("unitId"));
        assertEquals(MineInfoActivity.class.getName(), name(tap(R.id.grid_mine, 1)));

        // Back leaves for the home screen and keeps the tabs
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back from the main screen starts the home-category intent rather than finishing the
        // activity.
        assertTrue(shadowOf(a).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertFalse(a.isFinishing());
        // With the notification tag set true in setUp, NotificationService is the next service
        // started.
        assertEquals(NotificationService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    /** Leaving the tabs while they load: neither their answers nor their failures reach a closed tab. */
    @Test
    public void leavingWhileTheTabsLoad() throws Exception {
        // The activity is built without visible(), so the main looper has not run since its
        // requests went out; leaveWhileLoading destroys it before the answers are delivered.
        TestServer.leaveWhileLoading(Robolectric.buildActivity(MainActivity.class).create().start().resume());
        // The new server is stopped at once, but the address preference still names its port, so
        // the second screen's requests fail. Their failures then reach a destroyed screen.
        TestServer.stop(TestServer.start()); // no server answers from here on
        TestServer.leaveWhileLoading(Robolectric.buildActivity(MainActivity.class).create().start().resume());
    }

    @Test
    public void mineListGroupsTheMinesAndOpensOne() {
        tab(R.id.btn_mine);
        assertTrue(a.findViewById(R.id.btn_mine).isSelected());
        assertFalse(a.findViewById(R.id.btn_home).isSelected());
        ListView list = a.findViewById(R.id.list_choose_mine);
        assertTrue(list.isShown());
        // Two area rows; each area cell holds a county list, and each county cell holds a mine
        // grid, all inflated through getView.
        assertEquals(2, list.getAdapter().getCount());
        View area = list.getAdapter().getView(0, null, list);
        assertEquals("海西", ((TextView) area.findViewById(R.id.tv_area)).getText().toString());
        ListView cities = area.findViewById(R.id.list_city);
        assertEquals(1, cities.getAdapter().getCount());
        View county = cities.getAdapter().getView(0, null, cities);
        assertEquals("天峻县", ((TextView) county.findViewById(R.id.tv_city)).getText().toString());
        AdapterView<?> grid = county.findViewById(R.id.grid_mine);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("聚乎更二号", cell(grid, 1, R.id.tv_item));

        // The started intent carries the mine's longer name and unitId 1002, not the short label
        // the grid cell shows.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        Intent mine = shadowOf(a).getNextStartedActivity();
        assertEquals(MineHomeActivity.class.getName(), name(mine));
        assertEquals("1002", mine.getStringExtra("unitId"));
        assertEquals("聚乎更二号煤矿", mine.getStringExtra("name"));
    }

    @Test
    public void bigDataShowsTheChartsAndOpensTheMonthsExceptions() throws Exception {
        tab(R.id.btn_big_data);
        AdapterView<?> tiles = a.findViewById(R.id.grid_produce);
        assertTrue(tiles.isShown());
        // Tile 1 is awaited before tile 0, and each is polled on its own.
        assertTrue(TestServer.waitFor(() -> cell(tiles, 1, R.id.tv_number).equals("5")));
        // the alarm tile counts the alarm records, not the fault
        assertTrue(TestServer.waitFor(() -> cell(tiles, 0, R.id.tv_number).equals("3")));
        // Each chart has data once its request has answered and the main looper has run.
        for (int id : new int[]{R.id.chart_fault, R.id.chart_alarm, R.id.chart_danger, R.id.chart_pie_danger, R.id.chart_risk, R.id.chart_three}) {
            Chart chart = a.findViewById(id);
            assertTrue(TestServer.waitFor(() -> chart.getData() != null));
        }

        Intent faults = tap(R.id.grid_produce, 1);
        assertEquals(MonthExceptionActivity.class.getName(), name(faults));
        assertEquals("23", faults.getStringExtra("statusId"));
        // The unit id reaches MonthExceptionActivity as the string "-1".
        assertEquals("-1", faults.getStringExtra("unitId"));
        // the four filter values that the screen reads come along, empty as from the home screen
        assertEquals("", faults.getStringExtra("minValue"));
        assertEquals("", faults.getStringExtra("maxValue"));
        assertEquals("", faults.getStringExtra("minTime"));
        assertEquals("", faults.getStringExtra("maxTime"));
        // the faults tile's list holds the fault records alone
        MonthExceptionActivity month = Robolectric.buildActivity(MonthExceptionActivity.class, faults).setup().get();
        ListView rows = month.findViewById(R.id.address_list);
        // One row whose status reads 故障, the fault status.
        assertTrue(TestServer.waitFor(() -> rows.getAdapter().getCount() == 1));
        assertEquals("故障", cell(rows, 0, R.id.tv_device_status));
        // The alarm tile passes three status ids joined by commas.
        assertEquals("20,21,22", tap(R.id.grid_produce, 0).getStringExtra("statusId"));
    }

    @Test
    public void produceShowsTheDayMonthAndYearFigures() throws Exception {
        tab(R.id.btn_produce);
        // the production tab's own summary grid (the charts tab has one of the same id)
        AdapterView<?> t = a.getSupportFragmentManager().getFragments().get(3).getView().findViewById(R.id.grid_produce);
        // Tonnages show one decimal and 吨; cell 1 shows two decimals and 米.
        assertTrue(TestServer.waitFor(() -> cell(t, 0, R.id.tv_number).equals("6000.0 吨")));
        assertTrue(TestServer.waitFor(() -> cell(t, 5, R.id.tv_number).equals("3100.0 吨")));
        assertTrue(TestServer.waitFor(() -> cell(t, 3, R.id.tv_number).equals("15000.0 吨")));
        assertTrue(TestServer.waitFor(() -> cell(t, 2, R.id.tv_number).equals("4800.0 吨")));
        assertTrue(TestServer.waitFor(() -> cell(t, 1, R.id.tv_number).equals("22.00 米")));
        AdapterView<?> stock = a.findViewById(R.id.grid_reserves);
        // The reserves grid is awaited by row count, since it starts empty.
        assertTrue(TestServer.waitFor(() -> stock.getAdapter().getCount() == 2));
        assertEquals("36500 吨", cell(stock, 0, R.id.tv_number));
        Chart chart = a.findViewById(R.id.chart_peel);
        assertTrue(TestServer.waitFor(() -> chart.getData() != null));

        // The month figures are read without waiting, so the adapter must hold them as soon as
        // btn_month is clicked.
        a.findViewById(R.id.btn_month).performClick();
        assertEquals("月产量", cell(t, 0, R.id.tv_title));
        assertEquals("110800.0 吨", cell(t, 0, R.id.tv_number));
        AdapterView<?> units = a.findViewById(R.id.grid_product);
        assertEquals("8800.0 吨", cell(units, 2, R.id.tv_number));
    }

    @Test
    public void messageAndMeTabs() throws Exception {
        tab(R.id.btn_message);
        MagicIndicator indicator = a.findViewById(R.id.magic_indicator);
        assertTrue(indicator.isShown());
        // The indicator gets its navigator only after the message tab's data has arrived.
        assertTrue(TestServer.waitFor(() -> indicator.getNavigator() != null));

        tab(R.id.btn_me);
        // Fragment index 5 is the Me tab, by the same add order as index 3 above.
        View me = a.getSupportFragmentManager().getFragments().get(5).getView();
        // Shows the user name that setUp logged in with.
        assertEquals("qhadmin", ((TextView) me.findViewById(R.id.tv_name)).getText().toString());
        me.findViewById(R.id.rl_setting).performClick();
        assertEquals(SettingActivity.class.getName(), name(shadowOf(a).getNextStartedActivity()));

        me.findViewById(R.id.btn_logout).performClick();
        // getLatestDialog returns the logout confirmation; cancel keeps the saved user.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        assertNotNull(PreferenceManager.getInstance().getUserInfo());
        me.findViewById(R.id.btn_logout).performClick();
        // Confirming clears the saved user, finishes the activity and starts LoginActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        assertNull(PreferenceManager.getInstance().getUserInfo());
        assertTrue(a.isFinishing());
        assertEquals(LoginActivity.class.getName(), name(shadowOf(a).getNextStartedActivity()));
    }
}
