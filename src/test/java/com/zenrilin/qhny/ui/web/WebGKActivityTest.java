/*
 * A Robolectric test of WebGKActivity, logged in as the mine user, that steers the filter drawer
 * to a curve page. The drawer swaps pages in R.id.drawer_content: DeviceFilterFragment is the main
 * filter page, DeviceFilterFragmentThree lists devices and DeviceFilterFragmentTwo lists
 * parameters, and each list choice returns to the main page. pick() waits for a list page, waits
 * for its list to fill, clicks the first entry and waits for the main page again; the confirm
 * button then loads the chart WebView.
 */
package com.zenrilin.qhny.ui.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.zenrilin.qhny.R;
import com.zenrilin.qhny.TestServer;
import com.zenrilin.qhny.fragment.device.DeviceFilterFragment;
import com.zenrilin.qhny.fragment.device.DeviceFilterFragmentThree;
import com.zenrilin.qhny.fragment.device.DeviceFilterFragmentTwo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import platformserver.PlatformServer;

/** The working-condition curve of a subsystem: device and parameter picked in the drawer, then the server's page. */
@RunWith(RobolectricTestRunner.class)
public class WebGKActivityTest {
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

    private static Fragment drawerPage(WebGKActivity a) {
        // Looked up afresh on every call because pages replace one another in the same container.
        return a.getSupportFragmentManager().findFragmentById(R.id.drawer_content);
    }

    private static void pick(WebGKActivity a, Class<?> page) throws Exception {
        assertTrue(TestServer.waitFor(() -> page.isInstance(drawerPage(a))));
        View v = drawerPage(a).getView();
        // The device page's list has the id device_list; the parameter page uses type_list.
        ListView list = v.findViewById(page == DeviceFilterFragmentThree.class ? R.id.device_list : R.id.type_list);
        assertTrue(TestServer.waitFor(() -> list.getAdapter().getCount() > 0));
        // The first entry is always picked, so the ids in the curve URL are those of the first
        // device and first parameter.
        list.performItemClick(null, 0, 0);
        assertTrue(TestServer.waitFor(() -> drawerPage(a) instanceof DeviceFilterFragment));
    }

    @Test
    public void confirmedDeviceAndParameterLoadTheCurvePage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebGKActivity.class);
        intent.putExtra("title", "工况曲线");
        intent.putExtra("subSysId", "1004");
        intent.putExtra("unitId", "1001");
        WebGKActivity a = Robolectric.buildActivity(WebGKActivity.class, intent).setup().get();
        assertTrue(TestServer.waitFor(() -> drawerPage(a) instanceof DeviceFilterFragment));

        // the parameter page opens only once a device is chosen
        drawerPage(a).getView().findViewById(R.id.tv_device_type).performClick();
        // Tapping the parameter field before any device is chosen must leave the main page in
        // place.
        assertTrue(TestServer.waitFor(() -> drawerPage(a) instanceof DeviceFilterFragment));
        drawerPage(a).getView().findViewById(R.id.tv_device_label).performClick();
        pick(a, DeviceFilterFragmentThree.class);
        drawerPage(a).getView().findViewById(R.id.tv_device_type).performClick();
        pick(a, DeviceFilterFragmentTwo.class);
        // The parameter field shows the chosen entry's name once the main page is back.
        assertTrue(TestServer.waitFor(() -> ((EditText) drawerPage(a).getView().findViewById(R.id.tv_device_type)).getText().toString().equals("运行状态")));

        drawerPage(a).getView().findViewById(R.id.btn_confirm).performClick();
        WebView web = a.findViewById(R.id.webView_chart);
        // Read without waiting: the confirm click loads the chart URL during the click itself.
        String url = shadowOf(web).getLastLoadedUrl();
        // BeginTime depends on the clock, so only the prefix up to it is compared.
        assertTrue(url, url.startsWith("http://127.0.0.1:" + server.getPort() + "/ElectroMechanical/CallParameterHistoryCurveStatus?SubSysId=1004&UnitId=1001&DeviceId=501&ParameterId=901&BeginTime="));
        assertEquals(View.VISIBLE, web.getVisibility());
    }
}
