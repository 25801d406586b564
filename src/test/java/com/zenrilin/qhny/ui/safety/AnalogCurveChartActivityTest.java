/*
 * Opens the analog curve screen and the switch bar screen with unit "1001". Each shows its no-data
 * text until the drawer's confirm hides it and loads a chart address built from the stored base
 * and the entered range. confirm() fills both times, clicks confirm and returns the WebView's last
 * loaded address.
 */
package com.zenrilin.qhny.ui.safety;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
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

/** The analog curves and switch bars of a mine: nothing until the filter drawer confirms a range. */
@RunWith(RobolectricTestRunner.class)
public class AnalogCurveChartActivityTest {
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
     * The drawer's fields are reached by id without opening the drawer, since its content is
     * already in the layout.
     */
    private static String confirm(Activity a) {
        View drawer = a.findViewById(R.id.drawer_content);
        ((EditText) drawer.findViewById(R.id.tv_start_time)).setText("2026-12-16 00:00");
        ((EditText) drawer.findViewById(R.id.tv_end_time)).setText("2026-12-17 00:00");
        drawer.findViewById(R.id.btn_confirm).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.tv_no_data).getVisibility());
        return shadowOf((WebView) a.findViewById(R.id.webView_chart)).getLastLoadedUrl();
    }

    @Test
    public void curvesLoadForTheRangeConfirmedInTheDrawer() throws Exception {
        // as SafetyMonitorFragment starts both
        Intent intent = new Intent().putExtra("unitId", "1001");
        try (ActivityController<AnalogCurveChartActivity> c =
                     Robolectric.buildActivity(AnalogCurveChartActivity.class, intent).setup()) {
            assertEquals(View.VISIBLE, c.get().findViewById(R.id.tv_no_data).getVisibility());
            // The address is the base from PreferenceManager followed by beginTime, endTime,
            // unitId and deviceId, in that order and with the range left unencoded.
            assertEquals(PreferenceManager.getInstance().getAnalogChart()
                    + "?beginTime=2026-12-16 00:00&endTime=2026-12-17 00:00&unitId=1001&deviceId=", confirm(c.get()));
        }
        // The same intent is reused; the switch screen differs only in the base address it takes
        // from PreferenceManager.
        try (ActivityController<SwitchBarMapActivity> c =
                     Robolectric.buildActivity(SwitchBarMapActivity.class, intent).setup()) {
            assertEquals(PreferenceManager.getInstance().getSwitchChart()
                    + "?beginTime=2026-12-16 00:00&endTime=2026-12-17 00:00&unitId=1001&deviceId=", confirm(c.get()));
        }
    }
}
