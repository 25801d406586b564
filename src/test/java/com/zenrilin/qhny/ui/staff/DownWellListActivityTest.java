package com.zenrilin.qhny.ui.staff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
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

/**
 * The underground staff lists started from the home and mine pages: the staff of a unit by status
 * and follow type, and the leaders of the whole region.
 */
@RunWith(RobolectricTestRunner.class)
public class DownWellListActivityTest {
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
    public void listsTheUnitsStaffAndOpensDetailAndTrack() throws Exception {
        // as MineHomeFragment's leader counter starts it
        Intent intent = new Intent().putExtra("unitId", "1001").putExtra("statusId", "-1")
                .putExtra("followType", "10").putExtra("title", "带班领导");
        try (ActivityController<DownWellListActivity> c = Robolectric.buildActivity(DownWellListActivity.class, intent).setup()) {
            DownWellListActivity a = c.get();
            ListView list = a.findViewById(R.id.list_person);
            assertTrue(TestServer.waitFor(() -> list.getAdapter().getCount() == 6));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertEquals("带班领导", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
            TextView name = list.getChildAt(0).findViewById(R.id.tv_name);
            assertEquals("张伟(江仓一号煤矿)", name.getText().toString());

            shadowOf(list).performItemClick(2);
            Intent detail = shadowOf(a).getNextStartedActivity();
            assertEquals(StaffDetailActivity.class.getName(), detail.getComponent().getClassName());
            assertEquals("陈静", JSONObject.parseObject(detail.getStringExtra("staff")).getString("StaffName"));

            list.getChildAt(0).findViewById(R.id.tv_detail).performClick();
            Intent trail = shadowOf(a).getNextStartedActivity();
            assertEquals(TrailActivity.class.getName(), trail.getComponent().getClassName());
            assertEquals("10011", trail.getStringExtra("staffId"));
            assertEquals("2026-12-17 07:40:00", trail.getStringExtra("downTime"));
        }
    }
}
