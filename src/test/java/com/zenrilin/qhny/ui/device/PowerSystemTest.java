/*
 * Drives the power-system screens against the test server, each opened through open() with
 * subsystem "1003" and unit "1001". One test narrows live switch readings by picking a substation
 * in the filter bar. Another lists the run records of a picked switch. A third clicks every menu
 * tile, then picks a switch and a parameter in the curve screen's drawer and checks the chart
 * address. The filter bar's second tab is read through secondTab, which reopens the tab until its
 * list reaches the wanted size.
 */
package com.zenrilin.qhny.ui.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrilin.qhny.R;
import com.zenrilin.qhny.TestServer;
import com.zenrilin.qhny.filter.DeviceFilterView;
import com.zenrilin.qhny.fragment.device.DLFilterFragment;
import com.zenrilin.qhny.ui.setting.ChangePassWordActivity;
import com.zenrilin.qhny.ui.web.WebSVGActivity;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.Dispatcher;
import platformserver.PlatformServer;

/** The power system, as MoreFragment opens its menu: the menu, live switch readings, run records and the curves. */
@RunWith(RobolectricTestRunner.class)
public class PowerSystemTest {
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

    /**
     * Only title is display text; subSysId "1003" and unitId "1001" choose what the test server
     * answers.
     */
    private static Intent open(Class<?> screen, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("title", title);
        intent.putExtra("subSysId", "1003");
        intent.putExtra("unitId", "1001");
        return intent;
    }

    /** Opens the filter bar's second tab once its list holds n entries (the tab shows the list that was in when it opened). */
    private static ListView secondTab(DeviceFilterView filter, int n) throws Exception {
        ListView list = filter.findViewById(R.id.lv_parameter);
        // Each poll opens the tab and, if the count is not n yet, hides it again so the next poll
        // reopens it with the newer list; this relies on waitFor calling the lambda more than
        // once.
        assertTrue(TestServer.waitFor(() -> {
            filter.show(DeviceFilterView.POSITION_PARAMETER);
            if (list.getAdapter().getCount() == n) {
                return true;
            }
            filter.hide();
            return false;
        }));
        return list;
    }

    /**
     * Builds row i fresh through the adapter with no recycled view, so it works even when the
     * ListView has laid out no children.
     */
    private static String row(ListView list, int i, int id) {
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void switchReadingsNarrowToThePickedSubstation() throws Exception {
        Intent intent = open(DLRealDataActivity.class, "实时数据");
        intent.putExtra("onlyAlarm", false);
        DLRealDataActivity a = Robolectric.buildActivity(DLRealDataActivity.class, intent).setup().get();
        ListView list = a.findViewById(R.id.data_list);
        // Unfiltered, the list holds three switches from all stations; two rows are spot-checked
        // for a voltage text and a power status.
        assertTrue(TestServer.waitFor(() -> list.getAdapter().getCount() == 3));
        assertEquals("电压: 10.1kV", row(list, 0, R.id.tv_dy));
        assertEquals("断电", row(list, 1, R.id.tv_net_status));

        DeviceFilterView filter = a.findViewById(R.id.real_filterView);
        assertEquals("变电所", ((TextView) filter.findViewById(R.id.tv_category_title)).getText().toString());
        ListView stations = filter.findViewById(R.id.lv_device);
        assertTrue(TestServer.waitFor(() -> stations.getAdapter() != null && stations.getAdapter().getCount() == 3));
        // every station's switches come in first, so their late answer can't replace the picked station's
        Dispatcher calls = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        assertTrue(TestServer.waitFor(() -> calls.runningCallsCount() == 0));
        // Responses are handled on the main thread, so idling the main looper runs the callbacks
        // of the calls that have already finished before the station is picked.
        shadowOf(Looper.getMainLooper()).idle();
        filter.show(DeviceFilterView.POSITION_DEVICE);
        // Position 2 is the third station, and the id argument just repeats the position; no row
        // view is passed.
        stations.performItemClick(null, 2, 2);   // 采区变电所
        assertTrue(TestServer.waitFor(() -> list.getAdapter().getCount() == 1));
        assertEquals("开关: 1#移变低馈", row(list, 0, R.id.tv_type));
        // After the pick the parameter tab holds two entries, each switch prefixed with its
        // station name in parentheses.
        ListView switches = secondTab(filter, 2);
        assertEquals("(采区变电所)1#移变低馈", ((TextView) switches.getAdapter().getView(1, null, switches)).getText().toString());
    }

    @Test
    public void runRecordsOfThePickedSwitch() throws Exception {
        DLRunRecordActivity a = Robolectric.buildActivity(DLRunRecordActivity.class, open(DLRunRecordActivity.class, "运行记录")).setup().get();
        // With no station picked, the second tab lists all three switches.
        ListView switches = secondTab(a.findViewById(R.id.real_filterView), 3);
        switches.performItemClick(null, 1, 1);   // (中央变电所)2#出线高开
        ListView list = a.findViewById(R.id.data_list);
        // The picked switch has two run records, and the first one's status text contains 分闸.
        assertTrue(TestServer.waitFor(() -> list.getAdapter().getCount() == 2));
        assertTrue(row(list, 0, R.id.tv_status).contains("分闸"));
    }

    @Test
    public void menuStartsEachScreenAndTheCurveShowsThePickedSwitchParameter() throws Exception {
        Intent intent = open(DLStaticAnalysisActivity.class, "电力系统");
        DLStaticAnalysisActivity menu = Robolectric.buildActivity(DLStaticAnalysisActivity.class, intent).setup().get();
        GridView grid = menu.findViewById(R.id.grid_menu);
        // The order must match the tiles in the grid; the third target, the curve screen, is a
        // class nested in ChangePassWordActivity.
        Class<?>[] targets = {DLRealDataActivity.class, DLRealExceptionActivity.class, ChangePassWordActivity.WebDLGKActivity.class,
                DLRunRecordActivity.class, DLExceptionStatisticActivity.class, DLExceptionDetailActivity.class, WebSVGActivity.class};
        assertEquals(targets.length, grid.getAdapter().getCount());
        Intent curve = null;
        for (int i = 0; i < targets.length; i++) {
            grid.performItemClick(null, i, i);
            Intent next = shadowOf(menu).getNextStartedActivity();
            assertEquals(targets[i].getName(), next.getComponent().getClassName());
            assertEquals("1003", next.getStringExtra("subSysId"));
            // Keeps the intent started by tile 2, so that the curve screen is built from exactly
            // what the menu sent.
            curve = i == 2 ? next : curve;
        }

        // the curve: a switch, then one of its parameters, in the drawer
        ChangePassWordActivity.WebDLGKActivity a = Robolectric.buildActivity(ChangePassWordActivity.WebDLGKActivity.class, curve).setup().get();
        FragmentManager fm = a.getSupportFragmentManager();
        // Each pick is {label clicked in the filter fragment, list in the fragment that replaces
        // it, position to click}: first the switch at 0, then the parameter at 1.
        int[][] picks = {{R.id.tv_device_label, R.id.device_list, 0}, {R.id.tv_device_type, R.id.type_list, 1}};  // 1#进线高开, 电流
        for (int[] p : picks) {
            // The drawer swaps DLFilterFragment for a list fragment and back after each pick, so
            // every step waits on the fragment's type before touching its views.
            assertTrue(TestServer.waitFor(() -> fm.findFragmentById(R.id.drawer_content) instanceof DLFilterFragment));
            fm.findFragmentById(R.id.drawer_content).getView().findViewById(p[0]).performClick();
            assertTrue(TestServer.waitFor(() -> !(fm.findFragmentById(R.id.drawer_content) instanceof DLFilterFragment)));
            ListView list = fm.findFragmentById(R.id.drawer_content).getView().findViewById(p[1]);
            // The list fills from the server, so the click waits until the wanted position exists.
            assertTrue(TestServer.waitFor(() -> list.getAdapter().getCount() > p[2]));
            list.performItemClick(null, p[2], p[2]);
        }
        assertTrue(TestServer.waitFor(() -> fm.findFragmentById(R.id.drawer_content) instanceof DLFilterFragment));
        fm.findFragmentById(R.id.drawer_content).getView().findViewById(R.id.btn_confirm).performClick();
        // Confirm loads the chart into the WebView. The address carries the unit, plus the device
        // and parameter ids that the two picks chose. CodeNo is -1, and BeginTime follows with a
        // value the test does not fix.
        String url = shadowOf((WebView) a.findViewById(R.id.webView_chart)).getLastLoadedUrl();
        assertTrue(url, url.contains("/PowerMonitoring/PowerRecordLine?CodeNo=-1&UnitId=1001&DeviceId=701&ParameterId=952&BeginTime="));
    }
}
