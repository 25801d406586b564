/*
 * Drives one mine's hazard screens under Robolectric against a test server that is started and
 * logged into as the region user before each test and stopped after it. The list is started with
 * the unit's id and name. The filter is built from the intent the list started, and its result is
 * fed back into the list. A row then opens a detail, and the detail opens the handling history.
 * Each screen is built from the intent its predecessor started, read off that screen's shadow in
 * order, so the clicks and the getNextStartedActivity calls must stay in step.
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

/** 隐患查询 of one mine: its list, the filter round trip, the detail and the handling history. */
@RunWith(RobolectricTestRunner.class)
public class HiddenDangerTest {
    /**
     * Kept from setUp so tearDown stops the same server this test started.
     */
    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        // Starting and logging in before each test gives every test its own server and session.
        server = TestServer.start();
        TestServer.login(TestServer.REGION_USER, TestServer.REGION_PASSWORD);
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    /**
     * Fails with a ClassCastException if the id is not a TextView, and with a NullPointerException
     * if the activity has no view with that id.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void mineListFilterDetailAndDeal() throws Exception {
        // as the mine screen's "隐患查询" tile starts it: only that mine's hazards
        Intent start = new Intent().putExtra("unitId", "1001").putExtra("unitName", "江仓一号煤矿");
        // setup() runs the activity up to resumed, which issues the list request; rows arrive
        // later, so counts are only read inside waitFor.
        HiddenDangerActivity a = Robolectric.buildActivity(HiddenDangerActivity.class, start).setup().get();
        ListView list = a.findViewById(R.id.hidden_danger_list);
        // waitFor gives a boolean that assertTrue checks, so a list that never reaches two rows
        // fails here and not at a later step.
        assertTrue(TestServer.waitFor(() -> list.getAdapter().getCount() == 2));

        // the filter gets the unit as the int it reads and gives it back; the list keeps the mine
        a.findViewById(R.id.iv_filter).performClick();
        ShadowActivity sa = shadowOf(a);
        Intent toFilter = sa.getNextStartedActivity();
        // The unit was put as the String "1001". getIntExtra returns the default 0 for a String
        // extra, so 1001 here shows the list converts it to an int before starting the filter.
        assertEquals(1001, toFilter.getIntExtra("unitId", 0));
        HiddenDangerSearchActivity f = Robolectric.buildActivity(HiddenDangerSearchActivity.class, toFilter).setup().get();
        assertEquals("江仓一号煤矿", text(f, R.id.edit_coal));
        f.findViewById(R.id.btn_confirm).performClick();
        // The filter ends with result code 111.
        assertEquals(111, shadowOf(f).getResultCode());
        // The result is handed to the list against the same request intent, which is how
        // onActivityResult would see it.
        sa.receiveResult(toFilter, 111, shadowOf(f).getResultIntent());
        // Two rows again after the reload means the unit survived the round trip; losing it would
        // widen the query beyond this mine.
        assertTrue(TestServer.waitFor(() -> list.getAdapter().getCount() == 2));

        // A null view is enough: the click reaches the list's item listener with only position 0
        // and id 0.
        list.performItemClick(null, 0, 0);
        Intent toDetail = sa.getNextStartedActivity();
        assertEquals(HiddenDangerDetailActivity.class.getName(), toDetail.getComponent().getClassName());
        HiddenDangerDetailActivity d = Robolectric.buildActivity(HiddenDangerDetailActivity.class, toDetail).setup().get();
        // The checker line is empty until the record loads, so it is the signal to wait on before
        // title and number are read.
        assertTrue(TestServer.waitFor(() -> text(d, R.id.tv_checker).length() > 0));
        assertEquals("1201回采工作面隐患详情", text(d, R.id.tv_title));
        assertEquals("排查人: 王建国", text(d, R.id.tv_checker));
        assertEquals("隐患编码: YH-HD1", text(d, R.id.tv_danger_number));

        d.findViewById(R.id.tv_deal_detail).performClick();
        Intent toDeal = shadowOf(d).getNextStartedActivity();
        // The detail passes the hazard id and isSerious as Strings, and the history screen reads
        // them that way.
        assertEquals("hd1", toDeal.getStringExtra("hazardId"));
        assertEquals("0", toDeal.getStringExtra("isSerious"));
        HiddenDangerDealActivity deal = Robolectric.buildActivity(HiddenDangerDealActivity.class, toDeal).setup().get();
        ListView steps = deal.findViewById(R.id.hidden_danger_deal_list);
        // the handling steps of this hazard alone
        assertTrue(TestServer.waitFor(() -> steps.getAdapter() != null && steps.getAdapter().getCount() == 2));

        list.performItemClick(null, 1, 1);
        // The filter and detail intents were already taken from the list's queue, and the history
        // was started by the detail, so the next intent here is the second row's detail.
        HiddenDangerDetailActivity d2 = Robolectric.buildActivity(HiddenDangerDetailActivity.class, sa.getNextStartedActivity()).setup().get();
        assertTrue(TestServer.waitFor(() -> text(d2, R.id.tv_danger_number).length() > 0));
        // A number different from the first detail's shows each row opens its own record and not
        // the one loaded first.
        assertEquals("隐患编码: YH-HD2", text(d2, R.id.tv_danger_number));
    }
}
