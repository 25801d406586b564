/*
 * Robolectric test of the focus points screen of one mine, run as the region user against a local
 * server started for the test. It opens the screen for unit 1001 and waits for its three points.
 * It checks the title and the first row, then taps the row's code and value. The code tap passes
 * the point as JSON to the device detail; the value tap opens the curve. The last tap, on the
 * third row, shows how the curve's type flag follows each point.
 */
package com.zenrilin.qhny.ui.danger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zenrilin.qhny.R;
import com.zenrilin.qhny.TestServer;
import com.zenrilin.qhny.ui.safety.ChartDetailActivity;
import com.zenrilin.qhny.ui.safety.DeviceDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import platformserver.PlatformServer;

/** 重点关注 of one mine: its focus points, a point's detail and its curve. */
@RunWith(RobolectricTestRunner.class)
public class FocusTest {
    /**
     * Set in setUp and stopped in tearDown.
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

    @Test
    public void focusPointsDetailAndCurve() throws Exception {
        Intent start = new Intent().putExtra("unitId", "1001").putExtra("unitName", "江仓一号煤矿");
        FocusActivity a = Robolectric.buildActivity(FocusActivity.class, start).setup().get();
        ListView list = a.findViewById(R.id.address_list);
        // Unit 1001 has three focus points.
        assertTrue(TestServer.waitFor(() -> list.getAdapter().getCount() == 3));
        // The title is the unit name followed by 重点关注.
        assertEquals("江仓一号煤矿重点关注", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("001A01", ((TextView) row.findViewById(R.id.number)).getText().toString());
        // The row shows the point's code and its value text.
        assertEquals("1.12%CH4", ((TextView) row.findViewById(R.id.property)).getText().toString());

        ShadowActivity sa = shadowOf(a);
        // Tapping the code opens the device detail with the whole point as JSON under "content".
        row.findViewById(R.id.number).performClick();
        Intent detail = sa.getNextStartedActivity();
        assertEquals(DeviceDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1001-001A01", JSONObject.parseObject(detail.getStringExtra("content")).getString("DeviceId"));

        // a value opens its curve; a TypeId starting with 1 is an analogue point
        row.findViewById(R.id.property).performClick();
        Intent curve = sa.getNextStartedActivity();
        assertEquals(ChartDetailActivity.class.getName(), curve.getComponent().getClassName());
        // The curve takes the point's DeviceId and the unit id.
        assertEquals("1001-001A01", curve.getStringExtra("deviceId"));
        assertEquals("1001", curve.getStringExtra("unitId"));
        assertTrue(curve.getBooleanExtra("type", false));
        list.getAdapter().getView(2, null, list).findViewById(R.id.property).performClick();
        // The third point is not analogue, so the flag is false; reading it with a default of true
        // makes a missing extra fail too.
        assertFalse(sa.getNextStartedActivity().getBooleanExtra("type", true));
    }
}
