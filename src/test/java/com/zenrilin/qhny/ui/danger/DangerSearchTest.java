/*
 * Robolectric test of hazard search for the mine user, against a local server started and logged
 * into per test. It opens the search list and waits for the mine's two hazards. It then carries
 * the filter intent into a real filter screen, confirms it and hands the result back to the list.
 * It opens the detail of each row, and last a detail for an id the server lacks. The filter intent
 * is reused both to build the filter screen and as the request matched by receiveResult.
 */
package com.zenrilin.qhny.ui.danger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrilin.qhny.R;
import com.zenrilin.qhny.TestServer;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import okhttp3.Dispatcher;
import platformserver.PlatformServer;

/** 隐患搜索 for a mine user: the mine's hazards, the filter round trip and a hazard's detail. */
@RunWith(RobolectricTestRunner.class)
public class DangerSearchTest {
    /**
     * Set in setUp and stopped in tearDown.
     */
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

    @Test
    public void searchFilterAndDetail() throws Exception {
        DangerSearchActivity a = Robolectric.buildActivity(DangerSearchActivity.class,
                new Intent().putExtra("title", "隐患查询")).setup().get();
        ListView list = a.findViewById(R.id.data_list);
        // The mine user's unit holds two hazards.
        assertTrue(TestServer.waitFor(() -> list.getAdapter().getCount() == 2));

        // the filter gets the user's unit as text, fetches its choices, and gives the unit back
        a.findViewById(R.id.iv_filter).performClick();
        ShadowActivity sa = shadowOf(a);
        // The user's unit id comes along with the intent, and the filter screen shows it as the
        // unit name.
        Intent toFilter = sa.getNextStartedActivity();
        assertEquals("1001", toFilter.getStringExtra("unitId"));
        DangerFilterActivity f = Robolectric.buildActivity(DangerFilterActivity.class, toFilter).setup().get();
        assertEquals("江仓一号煤矿", ((TextView) f.findViewById(R.id.edit_unit)).getText().toString());
        f.findViewById(R.id.btn_confirm).performClick();
        // Confirm finishes the filter with result code 101 and the unit id.
        assertEquals(101, shadowOf(f).getResultCode());
        assertEquals("1001", shadowOf(f).getResultIntent().getStringExtra("unitId"));
        sa.receiveResult(toFilter, 101, shadowOf(f).getResultIntent());
        // Receiving the result reloads the list, which still holds the same two hazards.
        assertTrue(TestServer.waitFor(() -> list.getAdapter().getCount() == 2));

        list.performItemClick(null, 0, 0);
        Intent toDetail = sa.getNextStartedActivity();
        // Row 0 passes its hazard id dz1 to the detail.
        assertEquals("dz1", toDetail.getStringExtra("dangerId"));
        DangerDetailActivity d = Robolectric.buildActivity(DangerDetailActivity.class, toDetail).setup().get();
        TextView code = d.findViewById(R.id.code);
        // The detail labels are filled by a server reply, so the test waits for the code to
        // appear.
        assertTrue(TestServer.waitFor(() -> code.getText().length() > 0));
        assertEquals("隐患代码: QH-JD-003", code.getText().toString());
        // Each label prefixes its field name to the value.
        assertEquals("责任单位: 机电科", ((TextView) d.findViewById(R.id.charge_unit)).getText().toString());
        // another row opens its own record
        list.performItemClick(null, 1, 1);
        DangerDetailActivity d2 = Robolectric.buildActivity(DangerDetailActivity.class, sa.getNextStartedActivity()).setup().get();
        TextView code2 = d2.findViewById(R.id.code);
        assertTrue(TestServer.waitFor(() -> code2.getText().length() > 0));
        // The second row's id loads a different hazard code.
        assertEquals("隐患代码: QH-DB-011", code2.getText().toString());

        // a hazard that the server no longer holds leaves the labels empty
        DangerDetailActivity gone = Robolectric.buildActivity(DangerDetailActivity.class,
                new Intent().putExtra("dangerId", "dz9")).setup().get();
        // The empty label alone proves nothing until the reply has arrived. The test therefore
        // waits until the HTTP client has no call running.
        Dispatcher calls = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        assertTrue(TestServer.waitFor(() -> calls.runningCallsCount() == 0));
        // It then runs the main looper so the reply's callback has executed before the label is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", ((TextView) gone.findViewById(R.id.code)).getText().toString());
    }
}
