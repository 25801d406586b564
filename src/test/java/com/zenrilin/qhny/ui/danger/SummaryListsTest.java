/*
 * Checks the summary screen and the six lists that its count cells open under Robolectric, against
 * a test server, logged in as the region user. The summary is started for all units. Its first
 * row's cells each start a list for that row's unit, and four of those lists then open a detail
 * from their first row. The safety-risk list kept from the first tap is filtered by key. It is
 * then paged by reflection: its page size is set to 2 and load-more is run through the refresh
 * layout's listener.
 */
package com.zenrilin.qhny.ui.danger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.zenrilin.qhny.R;
import com.zenrilin.qhny.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import platformserver.PlatformServer;

/** 汇总统计 and the six lists its counts open, each with its rows of that mine and its detail. */
@RunWith(RobolectricTestRunner.class)
public class SummaryListsTest {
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

    /** Taps a count of the first summary row and opens the list it starts; waits for its rows. */
    private static ListView open(SummaryActivity s, View row, int cell, Class<?> screen, int rows) throws Exception {
        // The row is a detached view built by the adapter, yet its cells keep their click
        // listeners, so a tap still starts the list.
        row.findViewById(cell).performClick();
        Intent i = shadowOf(s).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        // The summary was started with "-1", so "1001" here is the row's own unit passed on by the
        // cell.
        assertEquals("1001", i.getStringExtra("unitId"));
        // The cast is unchecked; a class that is not an Activity fails only inside buildActivity.
        Activity a = Robolectric.buildActivity((Class<? extends Activity>) screen, i).setup().get();
        // Every list screen here uses R.id.risk_list, which lets one helper serve all six.
        ListView list = a.findViewById(R.id.risk_list);
        // The screen's simple name is the failure message, so a timeout names the list that fell
        // short.
        assertTrue(screen.getSimpleName(), TestServer.waitFor(() -> list.getAdapter().getCount() == rows));
        return list;
    }

    /** Taps the first row of a list and starts the detail it opens; gives the detail's name line. */
    private static String detail(ListView list, Class<? extends Activity> screen) {
        list.performItemClick(null, 0, 0);
        // The list was inflated by its activity, so its context is that activity and its shadow
        // holds the started detail intent.
        Intent i = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        Activity d = Robolectric.buildActivity(screen, i).setup().get();
        // There is no waitFor here, so the name line must already be filled once setup returns.
        return ((TextView) d.findViewById(R.id.tv_name)).getText().toString();
    }

    @Test
    public void summaryOpensEachListAndItsDetail() throws Exception {
        // "-1" asks for every unit, which gives four summary rows.
        Intent start = new Intent().putExtra("unitId", "-1").putExtra("title", "汇总统计");
        SummaryActivity s = Robolectric.buildActivity(SummaryActivity.class, start).setup().get();
        ListView summary = s.findViewById(R.id.risk_list);
        assertTrue(TestServer.waitFor(() -> summary.getAdapter().getCount() == 4));
        // getView with a null convert view inflates a fresh row, which is enough for reading text
        // and tapping cells.
        View row = summary.getAdapter().getView(0, null, summary);
        assertEquals("(江仓一号煤矿)本部", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        // The low-risk cell shows a count of 4 for this row.
        assertEquals("较低: 4", ((TextView) row.findViewById(R.id.tv_low)).getText().toString());

        // The safety-risk list is kept because the filter and paging steps below act on it.
        ListView risks = open(s, row, R.id.tv_low, SafetyRiskActivity.class, 1);
        assertTrue(detail(risks, SafetyRiskDetailActivity.class).contains("江仓一号煤矿"));
        assertTrue(detail(open(s, row, R.id.tv_danger_normal, DangerRiskActivity.class, 1), DangerRiskDetailActivity.class)
                .contains("主运输巷"));
        assertTrue(detail(open(s, row, R.id.tv_punishment, PunishmentActivity.class, 1), PunishmentDetailActivity.class)
                .contains("江仓一号煤矿"));
        assertTrue(detail(open(s, row, R.id.tv_report, ReportActivity.class, 1), ReportDetailActivity.class)
                .contains("江仓一号煤矿"));
        // Interview and tip lists are checked only for their single row; no detail is opened from
        // them.
        open(s, row, R.id.tv_interview, InterviewActivity.class, 1);
        open(s, row, R.id.tv_tip, TipActivity.class, 1);

        // the safety-risk filter: the typed text becomes the search key, the unit pick the unit
        SafetyRiskActivity a = (SafetyRiskActivity) risks.getContext();
        // The filter intent is taken before any other start from this activity, so it is next in
        // the queue.
        a.findViewById(R.id.iv_filter).performClick();
        Intent toFilter = shadowOf(a).getNextStartedActivity();
        SafetyRiskSearchActivity f = Robolectric.buildActivity(SafetyRiskSearchActivity.class, toFilter).setup().get();
        ((TextView) f.findViewById(R.id.edit_search)).setText("瓦斯");
        f.findViewById(R.id.btn_confirm).performClick();
        // The safety-risk filter ends with result code 112.
        assertEquals(112, shadowOf(f).getResultCode());
        shadowOf(a).receiveResult(toFilter, 112, shadowOf(f).getResultIntent());
        // The private key field is read by reflection to show the result reached the activity's
        // state, not only the screen.
        assertEquals("瓦斯", ReflectionHelpers.getField(a, "key"));
        // With key "瓦斯" the list reloads to three rows.
        assertTrue(TestServer.waitFor(() -> risks.getAdapter().getCount() == 3));

        // in pages of 2, load-more fetches the third risk
        ReflectionHelpers.setField(a, "pageSize", 2);
        // getRiskData is called directly with the smaller page, so the reload holds the first
        // page: 2 of the 3 rows.
        ReflectionHelpers.callInstanceMethod(a, "getRiskData");
        assertTrue(TestServer.waitFor(() -> risks.getAdapter().getCount() == 2));
        // Load-more is run through the listener stored on the layout, since no drag gesture
        // happens in the test; with pages of 2, rows 2 + 1 give 3.
        SmartRefreshLayout layout = a.findViewById(R.id.refreshLayout);
        ((OnLoadMoreListener) ReflectionHelpers.getField(layout, "onLoadMoreListener")).onLoadMore(layout);
        assertTrue(TestServer.waitFor(() -> risks.getAdapter().getCount() == 3));
    }
}
