/*
 * Checks the address each chart screen loads into its WebView. ChartDetailActivity with type true
 * starts on the analog base with IsCall, unit and device. After a range is confirmed it appends
 * beginTime and endTime, and it drops them again after a reset and confirm.
 * ChartDetailTimeActivity with type false loads the switch base with the range from its intent
 * right away.
 */
package com.zenrilin.qhny.ui.safety;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.zenrilin.qhny.R;
import com.zenrilin.qhny.TestServer;
import com.zenrilin.qhny.util.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import platformserver.PlatformServer;

/** A point's chart page: analog or switch by "type", reloaded for the range set in the side panel. */
@RunWith(RobolectricTestRunner.class)
public class ChartDetailActivityTest {
    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    /**
     * Reads the address from Robolectric's WebView shadow; no page is fetched.
     */
    private static String lastUrl(android.app.Activity a) {
        return shadowOf((WebView) a.findViewById(R.id.webView_chart)).getLastLoadedUrl();
    }

    @Test
    public void loadsTheCurveAndReloadsForTheChosenRange() throws Exception {
        Intent intent = new Intent().putExtra("deviceId", "10010002").putExtra("unitId", "1001").putExtra("type", true);
        try (ActivityController<ChartDetailActivity> c =
                     Robolectric.buildActivity(ChartDetailActivity.class, intent).setup()) {
            ChartDetailActivity a = c.get();
            String base = PreferenceManager.getInstance().getAnalogChart();
            // With no range set, the address carries only IsCall, unitId and deviceId.
            assertEquals(base + "?IsCall=true&unitId=1001&deviceId=10010002", lastUrl(a));

            // the side panel: open it, set a range, confirm
            a.findViewById(R.id.iv_filter).performClick();
            // The range fields live inside filter_content, which the filter icon opens.
            EditText start = a.findViewById(R.id.filter_content).findViewById(R.id.tv_start_time);
            EditText end = a.findViewById(R.id.filter_content).findViewById(R.id.tv_end_time);
            start.setText("2026-12-16 00:00");
            end.setText("2026-12-17 00:00");
            a.findViewById(R.id.filter_content).findViewById(R.id.btn_confirm).performClick();
            // The range follows the fixed parameters, with its spaces left unencoded.
            assertEquals(base + "?IsCall=true&unitId=1001&deviceId=10010002&beginTime=2026-12-16 00:00&endTime=2026-12-17 00:00",
                    lastUrl(a));

            // reset empties the range, which drops it from the page's address
            a.findViewById(R.id.filter_content).findViewById(R.id.btn_reset).performClick();
            a.findViewById(R.id.filter_content).findViewById(R.id.btn_confirm).performClick();
            assertEquals(base + "?IsCall=true&unitId=1001&deviceId=10010002", lastUrl(a));
        }
    }

    @Test
    public void timeChartLoadsTheSwitchPageForTheRecordsRange() throws Exception {
        // as ExceptionHistoryActivity starts it for a record
        Intent intent = new Intent().putExtra("beginTime", "2026-12-16 07:30:00").putExtra("endTime", "2026-12-16 09:00:00")
                .putExtra("deviceId", "10010005").putExtra("unitId", "1001").putExtra("type", false);
        try (ActivityController<ChartDetailTimeActivity> c =
                     Robolectric.buildActivity(ChartDetailTimeActivity.class, intent).setup()) {
            // type false selects the switch base, and the intent's range, with seconds, is
            // appended unchanged after the fixed parameters.
            assertEquals(PreferenceManager.getInstance().getSwitchChart()
                            + "?IsCall=true&unitId=1001&deviceId=10010005&beginTime=2026-12-16 07:30:00&endTime=2026-12-16 09:00:00",
                    lastUrl(c.get()));
        }
    }
}
