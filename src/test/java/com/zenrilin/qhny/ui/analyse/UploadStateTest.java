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

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import platformserver.PlatformServer;

/** Upload-state monitoring: the region's units with their subsystems, and one subsystem's detail. */
@RunWith(RobolectricTestRunner.class)
public class UploadStateTest {
    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        TestServer.login(TestServer.REGION_USER, TestServer.REGION_PASSWORD);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void unitsShowTheirSubsystemsAndATapOpensTheDetail() throws Exception {
        try (ActivityController<NetWorkNormalActivity> c = Robolectric.buildActivity(NetWorkNormalActivity.class).setup()) {
            NetWorkNormalActivity a = c.get();
            ListView list = a.findViewById(R.id.list_network);
            assertTrue(TestServer.waitFor(() -> list.getAdapter().getCount() == 3));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            View row = list.getChildAt(0);
            assertEquals("江仓一号煤矿", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
            GridView grid = row.findViewById(R.id.grid_system);
            // 提升 and 架空人车 are "0" (not listed); 工业视频 is always added
            assertEquals(8, grid.getAdapter().getCount());
            View cell = grid.getAdapter().getView(2, null, grid);
            assertEquals("皮带运输: ", ((TextView) cell.findViewById(R.id.tv_title)).getText().toString());
            assertEquals("上传中断", ((TextView) cell.findViewById(R.id.tv_status)).getText().toString());

            grid.performItemClick(cell, 2, 2);
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(UpLoadDetailActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("1001", next.getStringExtra("unitId"));
            assertEquals("1004", next.getStringExtra("systemId"));
            assertEquals("皮带运输", next.getStringExtra("title"));
            assertEquals("江仓一号煤矿", next.getStringExtra("unitName"));

            // the video entry opens nothing
            grid.performItemClick(cell, 7, 7);
            assertEquals(null, shadowOf(a).getNextStartedActivity());
        }
    }

    @Test
    public void detailListsTheUnitsRowsWithAStatus() throws Exception {
        Intent intent = new Intent().putExtra("unitId", "1001").putExtra("systemId", "1004")
                .putExtra("title", "皮带运输").putExtra("unitName", "江仓一号煤矿");
        try (ActivityController<UpLoadDetailActivity> c = Robolectric.buildActivity(UpLoadDetailActivity.class, intent).setup()) {
            UpLoadDetailActivity a = c.get();
            ListView list = a.findViewById(R.id.list_alarm);
            assertTrue(TestServer.waitFor(() -> list.getAdapter().getCount() > 0));
            assertEquals("江仓一号煤矿皮带运输传输状态", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
            // the row with an empty UploadStatusName is dropped
            assertEquals(3, list.getAdapter().getCount());
            View row = list.getAdapter().getView(2, null, list);
            assertEquals("皮带运输系统", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
            assertEquals("中断", ((TextView) row.findViewById(R.id.tv_status)).getText().toString());
            assertEquals(View.GONE, a.findViewById(R.id.tv_no_data).getVisibility());
        }
    }
}
