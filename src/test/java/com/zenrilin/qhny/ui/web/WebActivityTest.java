/*
 * Robolectric tests that open each web screen with the extras its caller passes and compare the
 * exact address its WebView loads. open() builds the activity through setup(), checks the title
 * view, reads the last loaded URL from the WebView's Robolectric shadow, requires it to lie under
 * the server address kept in PreferenceManager, and fetches it with OkHttp, expecting status 200
 * and HTML. host is read after TestServer.start, so the preference-built paths compared below
 * point at the running server.
 */
package com.zenrilin.qhny.ui.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenrilin.qhny.R;
import com.zenrilin.qhny.TestServer;
import com.zenrilin.qhny.util.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import platformserver.PlatformServer;

/** Each web screen started as its caller starts it: the title shown, and the page its WebView loads. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    private PlatformServer server;
    private String host;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        host = PreferenceManager.getInstance().getServerAddress();
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    /** Starts the screen, checks its title and returns the address its WebView loaded, checked to be a page of the server. */
    private String open(Class<? extends Activity> screen, Intent intent, String title) throws Exception {
        // setClass points the intent at the screen under test, so intents built empty in the tests
        // can be passed in.
        Activity activity = Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
        assertEquals(title, ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        String url = shadowOf((WebView) activity.findViewById(R.id.wb_content)).getLastLoadedUrl();
        // Appending a slash makes the prefix exact: with a host ending in port 80, a URL on port
        // 8080 would pass without it.
        assertTrue(url, url.startsWith(host + "/"));
        // try-with-resources closes the response and its body after the checks.
        try (Response page = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals(url, 200, page.code());
            // startsWith lets a charset parameter follow the media type.
            assertTrue(page.header("Content-Type").startsWith("text/html"));
        }
        return url;
    }

    @Test
    public void minePageFromTheMoreTab() throws Exception {
        // MoreFragment's 采煤工作面 tile
        Intent intent = new Intent().putExtra("title", "采煤工作面")
                .putExtra("url", PreferenceManager.getInstance().getMiningWorkFace() + "?unitId=" + "1001");
        // The preference value is only the page path; the caller appends the query string itself.
        assertEquals(host + "/Mobile/WorkingFaceCompreInfo?unitId=1001", open(WebActivity.class, intent, "采煤工作面"));
    }

    @Test
    public void deviceManagementAndProductionReport() throws Exception {
        // MoreFragment's 设备管理 tile, HomeFragment's 生产简报 tile
        Intent device = new Intent().putExtra("url", PreferenceManager.getInstance().getDeviceList() + "1001").putExtra("title", "设备管理");
        // The device-list preference already ends in unitId=, so the caller appends only the id.
        assertEquals(host + "/ChongQing/PrimaryInfo/EquipListphone?op=0&unitId=1001", open(WebCommonActivity.class, device, "设备管理"));
        Intent report = new Intent().putExtra("title", "生产简报").putExtra("url", PreferenceManager.getInstance().getProduceReport());
        assertEquals(host + "/Production/DailyReportPhone", open(WebX5Activity.class, report, "生产简报"));
    }

    @Test
    public void videoTileOfTheHomeScreen() throws Exception {
        // No extras: this screen supplies its own title and address.
        assertEquals(host + "/HikVideo/DVRCameraPreviewPhone", open(WebVideoActivity.class, new Intent(), "视频监控"));
    }

    @Test
    public void monitoringDiagramOfASubsystem() throws Exception {
        // StaticAnalysisActivity's 监测组态图 tile
        Intent intent = new Intent().putExtra("title", "监测组态图").putExtra("subSysId", "1004").putExtra("unitId", "1001");
        // The subSysId and unitId extras become the SubSysId and UnitId query parameters, in that
        // order.
        assertEquals(host + "/ElectroMechanical/MonitorSvgPhone?SubSysId=1004&UnitId=1001", open(WebSVGActivity.class, intent, "监测组态图"));
    }

    @Test
    public void diagramsAnd3DViewsOfTheMoreTab() throws Exception {
        // One intent serves all six screens: each sets its own subsystem id and title and takes
        // only unitId from the extras; the 2GIS screens load the SVG page and the 3GIS screens the
        // 3D GIS page.
        Intent intent = new Intent().putExtra("unitId", "1002");
        assertEquals(host + "/ElectroMechanical/MonitorSvgPhone?SubSysId=1016&UnitId=1002", open(Web2GISWindActivity.class, intent, "主通风组态图"));
        assertEquals(host + "/ElectroMechanical/MonitorSvgPhone?SubSysId=1007&UnitId=1002", open(Web2GISUpActivity.class, intent, "主提升组态图"));
        assertEquals(host + "/ElectroMechanical/MonitorSvgPhone?SubSysId=1009&UnitId=1002", open(Web2GISWaterActivity.class, intent, "主排水组态图"));
        assertEquals(host + "/ElectroMechanical/Monitor3DGisPhone?SubSysId=1016&UnitId=1002", open(Web3GISWindActivity.class, intent, "主通风三维GIS"));
        assertEquals(host + "/ElectroMechanical/Monitor3DGisPhone?SubSysId=1007&UnitId=1002", open(Web3GISUpActivity.class, intent, "主提升三维GIS"));
        assertEquals(host + "/ElectroMechanical/Monitor3DGisPhone?SubSysId=1009&UnitId=1002", open(Web3GISWaterActivity.class, intent, "主排水三维GIS"));
    }
}
