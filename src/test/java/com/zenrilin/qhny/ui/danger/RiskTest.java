/*
 * Drives one mine's risk-point screens under Robolectric against a test server, logged in as the
 * region user. The list starts with a unit id and name. The filter screen is built from the intent
 * the list started, and its result intent is checked field by field. That result is not fed back
 * into the list. Two rows then each open a detail, and each detail's responsible line must show
 * that row's own record.
 */
package com.zenrilin.qhny.ui.danger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrilin.qhny.R;
import com.zenrilin.qhny.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import platformserver.PlatformServer;

/** 风险查询 of one mine: its risk points, the filter's result and a point's detail. */
@RunWith(RobolectricTestRunner.class)
public class RiskTest {
    /**
     * Kept from setUp so tearDown stops the same server this test started.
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
    public void riskListFilterAndDetail() throws Exception {
        Intent start = new Intent().putExtra("unitId", "1001").putExtra("unitName", "江仓一号煤矿");
        RiskManagementActivity a = Robolectric.buildActivity(RiskManagementActivity.class, start).setup().get();
        ListView list = a.findViewById(R.id.risk_list);
        // The mine has two risk points in the test server's data.
        assertTrue(TestServer.waitFor(() -> list.getAdapter().getCount() == 2));

        a.findViewById(R.id.iv_filter).performClick();
        ShadowActivity sa = shadowOf(a);
        Intent toFilter = sa.getNextStartedActivity();
        RiskSearchActivity f = Robolectric.buildActivity(RiskSearchActivity.class, toFilter).setup().get();
        ((TextView) f.findViewById(R.id.edit_search)).setText("顶板");
        // Confirm builds the result from the typed key plus the values the filter was started
        // with.
        f.findViewById(R.id.btn_confirm).performClick();
        Intent result = shadowOf(f).getResultIntent();
        // The filter ends with result code 112.
        assertEquals(112, shadowOf(f).getResultCode());
        assertEquals("顶板", result.getStringExtra("key"));
        // The begin date comes back as it went in, because only the key was edited.
        assertEquals(toFilter.getStringExtra("beginDate"), result.getStringExtra("beginDate"));
        // The two defaults differ (-9 against -8), so a riskTypeId missing from both intents fails
        // here instead of passing by matching defaults.
        assertEquals(toFilter.getIntExtra("riskTypeId", -9), result.getIntExtra("riskTypeId", -8));

        // The filter result was never given to the list, so row 0 is still the first of the
        // unfiltered two.
        list.performItemClick(null, 0, 0);
        Intent toDetail = sa.getNextStartedActivity();
        assertEquals(RiskDetailActivity.class.getName(), toDetail.getComponent().getClassName());
        RiskDetailActivity d = Robolectric.buildActivity(RiskDetailActivity.class, toDetail).setup().get();
        TextView charge = d.findViewById(R.id.tv_responsible);
        // The responsible line stays empty until the detail's record loads.
        assertTrue(TestServer.waitFor(() -> charge.getText().length() > 0));
        assertEquals("负责人: 生产技术科", charge.getText().toString());
        // another row opens its own record
        list.performItemClick(null, 1, 1);
        // The filter and first detail intents were already consumed from the list's queue, so this
        // is the second row's detail.
        RiskDetailActivity d2 = Robolectric.buildActivity(RiskDetailActivity.class, sa.getNextStartedActivity()).setup().get();
        TextView charge2 = d2.findViewById(R.id.tv_responsible);
        assertTrue(TestServer.waitFor(() -> charge2.getText().length() > 0));
        assertEquals("负责人: 机电科", charge2.getText().toString());
    }
}
