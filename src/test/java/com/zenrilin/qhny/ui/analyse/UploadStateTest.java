/*
 * Robolectric tests for upload-state monitoring, each run against a local server started and
 * logged into as the region user. The first test opens the unit list without extras. It checks one
 * unit's grid of subsystem cells and the intents a cell tap starts. The others start the
 * per-subsystem detail, the list of other uploads and the upload record screen, each with the
 * extras a caller would set. They wait for the server-backed list, then check counts, labels and
 * where a row leads. The record test also calls the load-more listener to fetch the second page.
 */
package com.zenrilin.qhny.ui.analyse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrilin.qhny.R;
import com.zenrilin.qhny.TestServer;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import platformserver.PlatformServer;

/** Upload-state monitoring: the region's units with their subsystems, and one subsystem's detail. */
@RunWith(RobolectricTestRunner.class)
public class UploadStateTest {
    /**
     * Set in setUp and stopped in tearDown for each test.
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
    public void unitsShowTheirSubsystemsAndATapOpensTheDetail() throws Exception {
        // No extras are needed; the units come from the logged-in region user.
        try (ActivityController<NetWorkNormalActivity> c = Robolectric.buildActivity(NetWorkNormalActivity.class).setup()) {
            NetWorkNormalActivity a = c.get();
            ListView list = a.findViewById(R.id.list_network);
            // The region has 3 units.
            assertTrue(TestServer.waitFor(() -> list.getAdapter().getCount() == 3));
            // getChildAt only returns views the list has laid out, so the looper is run briefly
            // before the first row is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            View row = list.getChildAt(0);
            assertEquals("江仓一号煤矿", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
            GridView grid = row.findViewById(R.id.grid_system);
            // 提升 and 架空人车 are "0" (not listed); 工业视频 is always added
            assertEquals(8, grid.getAdapter().getCount());
            // Cell titles end in ": ", and the status text describes the upload state.
            View cell = grid.getAdapter().getView(2, null, grid);
            assertEquals("皮带运输: ", ((TextView) cell.findViewById(R.id.tv_title)).getText().toString());
            assertEquals("上传中断", ((TextView) cell.findViewById(R.id.tv_status)).getText().toString());

            // The position argument picks the subsystem; the cell view passed along does not.
            grid.performItemClick(cell, 2, 2);
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(UpLoadDetailActivity.class.getName(), next.getComponent().getClassName());
            // The intent carries the unit and the subsystem id, with the subsystem's name as the
            // title.
            assertEquals("1001", next.getStringExtra("unitId"));
            assertEquals("1004", next.getStringExtra("systemId"));
            assertEquals("皮带运输", next.getStringExtra("title"));
            assertEquals("江仓一号煤矿", next.getStringExtra("unitName"));

            // the video entry opens nothing
            grid.performItemClick(cell, 7, 7);
            // Position 7 is the last of the 8 cells, the added video entry, and no activity is
            // queued after the click.
            assertEquals(null, shadowOf(a).getNextStartedActivity());
        }
    }

    @Test
    public void detailListsTheUnitsRowsWithAStatus() throws Exception {
        // The same extras the unit grid sends for 皮带运输.
        Intent intent = new Intent().putExtra("unitId", "1001").putExtra("systemId", "1004")
                .putExtra("title", "皮带运输").putExtra("unitName", "江仓一号煤矿");
        try (ActivityController<UpLoadDetailActivity> c = Robolectric.buildActivity(UpLoadDetailActivity.class, intent).setup()) {
            UpLoadDetailActivity a = c.get();
            ListView list = a.findViewById(R.id.list_alarm);
            // The rows arrive in one reply, so any row means the load has finished and the exact
            // count can be checked next.
            assertTrue(TestServer.waitFor(() -> list.getAdapter().getCount() > 0));
            // The title joins unitName, title and 传输状态.
            assertEquals("江仓一号煤矿皮带运输传输状态", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
            // the row with an empty UploadStatusName is dropped
            assertEquals(3, list.getAdapter().getCount());
            View row = list.getAdapter().getView(2, null, list);
            assertEquals("皮带运输系统", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
            // Row 2 shows the subsystem name and its upload status.
            assertEquals("中断", ((TextView) row.findViewById(R.id.tv_status)).getText().toString());
            // The empty-state label stays hidden once rows are present.
            assertEquals(View.GONE, a.findViewById(R.id.tv_no_data).getVisibility());
        }
    }

    @Test
    public void anotherUploadRowOpensItsSubsystem() throws Exception {
        // systemId "-1" with title 其他 is the entry for uploads outside the listed subsystems.
        Intent intent = new Intent().putExtra("unitId", "1002").putExtra("systemId", "-1")
                .putExtra("title", "其他").putExtra("unitName", "聚乎更二号煤矿");
        try (ActivityController<OtherUploadActivity> c = Robolectric.buildActivity(OtherUploadActivity.class, intent).setup()) {
            OtherUploadActivity a = c.get();
            ListView list = a.findViewById(R.id.list_alarm);
            assertTrue(TestServer.waitFor(() -> list.getAdapter().getCount() > 0));
            // Unit 1002 has 4 other uploads.
            assertEquals(4, list.getAdapter().getCount());
            list.performItemClick(null, 1, 1);
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(OtherUploadDetailActivity.class.getName(), next.getComponent().getClassName());
            // The row's own systemId 1002 is passed on, not the "-1" the screen was opened with,
            // and the row's name becomes the title.
            assertEquals("1002", next.getStringExtra("systemId"));
            assertEquals("人员定位系统", next.getStringExtra("title"));
            assertEquals("聚乎更二号煤矿", next.getStringExtra("unitName"));
        }
    }

    @Test
    public void recordsOfAUnitArePagedAndLoadMoreAppends() throws Exception {
        // The record screen takes the unit and a title; the total count is appended to the title
        // later.
        Intent intent = new Intent().putExtra("unitId", "1001").putExtra("title", "重点指标(江仓一号煤矿)");
        try (ActivityController<UpLoadRecordActivity> c = Robolectric.buildActivity(UpLoadRecordActivity.class, intent).setup()) {
            UpLoadRecordActivity a = c.get();
            ListView list = a.findViewById(R.id.list_alarm);
            TextView title = a.findViewById(R.id.tv_title);
            // The first page holds 20 of the records.
            assertTrue(TestServer.waitFor(() -> list.getAdapter().getCount() == 20));
            // The server reports 25 records in all, which the title shows in brackets.
            assertEquals("重点指标(江仓一号煤矿)(共25条)", title.getText().toString());
            View row = list.getAdapter().getView(0, null, list);
            assertEquals("安全监控上传中断", ((TextView) row.findViewById(R.id.tv_system)).getText().toString());
            // The time reads as the row's start time followed by 至 今.
            assertEquals("2026-12-17 08:10:00 至 今", ((TextView) row.findViewById(R.id.tv_time)).getText().toString());

            // The listener is private, so it is reached by reflection and called directly.
            SmartRefreshLayout layout = a.findViewById(R.id.refreshLayout);
            ((OnLoadMoreListener) ReflectionHelpers.getField(layout, "onLoadMoreListener")).onLoadMore(layout);
            // The second page brings the remaining 5 of the 25 records.
            assertTrue(TestServer.waitFor(() -> list.getAdapter().getCount() == 25));
        }
    }
}
