/*
 * Checks the historical inspection screen under Robolectric, logged in as the mine user against a
 * test server that is started before and stopped after the test. The test opens the screen with a
 * mine and a date range and waits for the finished title. It then checks the items held in the
 * list adapter and the ScanHisResultActivity intents that a row and the result button record.
 */
package com.zenrilin.qhny.ui.safety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrilin.qhny.R;
import com.zenrilin.qhny.TestServer;
import com.zenrilin.qhny.base.BaseActivity;
import com.zenrilin.qhny.scan.App;
import com.zenrilin.qhny.ui.analyse.ScanHisResultActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import platformserver.PlatformServer;

/** The historical inspection: its check items from DoHisInspect, and the report it opens. */
@RunWith(RobolectricTestRunner.class)
public class HistoryCruiseActivityTest {
    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // The login needs the running server, so it follows start; the screen's requests then run
        // as the mine user.
        TestServer.login(TestServer.MINE_USER, TestServer.MINE_PASSWORD);
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    @Test
    public void scanListsTheItemsAndARowOpensTheHistoryReport() throws Exception {
        // as MineHomeFragment.chooseTime starts it
        Intent intent = new Intent().putExtra("unitId", "1001").putExtra("unitName", "江仓一号煤矿")
                .putExtra("startTime", "2026-12-15").putExtra("endTime", "2026-12-16");
        try (ActivityController<HistoryCruiseActivity> c = Robolectric.buildActivity(HistoryCruiseActivity.class, intent).setup()) {
            HistoryCruiseActivity a = c.get();
            TextView name = a.findViewById(R.id.tv_name);
            // The name label switching to the finished text marks the end of the load, so the
            // later checks see the full list.
            assertTrue(TestServer.waitFor(() -> "巡察结束".equals(name.getText().toString())));
            // the loading dialog is gone once the answer is in
            assertFalse(ReflectionHelpers.<android.app.ProgressDialog>getField(a, "dialog").isShowing());
            assertEquals("巡察结束，发现不达标项", ((TextView) a.findViewById(R.id.htv_total_cacheSize)).getText().toString());

            ListView list = a.findViewById(R.id.list_result);
            // Eleven items are expected: the first and the last are checked field by field below.
            assertEquals(11, list.getAdapter().getCount());
            // a history item shows its content as the status name and its value as the result
            App first = (App) list.getAdapter().getItem(0);
            assertEquals("报警合计", first.getStatusName());
            assertEquals("3次", first.getResult());
            assertEquals("0", first.getStatusId());
            App team = (App) list.getAdapter().getItem(10);
            assertEquals("无队干跟班日", team.getStatusName());
            assertEquals("0天", team.getResult());
            assertEquals("1", team.getStatusId());

            // a row opens the history report with the same extras as the result button
            list.getAdapter().getView(3, null, list).findViewById(R.id.ll_content).performClick();
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(ScanHisResultActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("江仓一号煤矿", next.getStringExtra("unitName"));
            assertEquals("2026-12-15", next.getStringExtra("startDate"));
            assertEquals("2026-12-16", next.getStringExtra("endDate"));
            // The result extra carries the server's answer text, so a field name from it,
            // ch4WarnCutSta, is expected inside.
            assertTrue(next.getStringExtra("result").contains("ch4WarnCutSta"));

            a.findViewById(R.id.rv_clear).performClick();
            // The test waits for a start to be recorded instead of reading it right after the
            // click.
            assertTrue(TestServer.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null));
            assertEquals(ScanHisResultActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
