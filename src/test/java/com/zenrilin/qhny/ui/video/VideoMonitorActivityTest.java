/*
 * Robolectric tests of VideoMonitorActivity, the list of a region's video units, against a local
 * platform server logged in as the region user. The first test opens the screen with empty unit id
 * and name and enterType 2, waits for four unit groups, reads the rows' name and count texts, then
 * drives a pull-to-refresh through TestServer.pull. The second test starts with no server running
 * and hands a created, started and resumed controller to TestServer.leaveWhileLoading.
 */
package com.zenrilin.qhny.ui.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zenrilin.qhny.R;
import com.zenrilin.qhny.TestServer;
import com.zenrilin.qhny.application.CMSApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import platformserver.PlatformServer;

/** The region's video units, from the platform server's video paths. */
@RunWith(RobolectricTestRunner.class)
public class VideoMonitorActivityTest {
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
    public void regionVideoUnitsShownWithTheirCameraCounts() throws Exception {
        // as the home tab builds it
        Intent intent = new Intent(CMSApplication.getInstance(), VideoMonitorActivity.class);
        intent.putExtra("unitId", "");
        intent.putExtra("unitName", "");
        intent.putExtra("enterType", "2");
        // The try block closes the controller when the test ends, pass or fail.
        try (ActivityController<VideoMonitorActivity> controller = Robolectric.buildActivity(VideoMonitorActivity.class, intent).setup()) {
            VideoMonitorActivity a = controller.get();
            ExpandableListView list = a.findViewById(R.id.point_list);
            assertTrue(TestServer.waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 4));
            View root = a.getWindow().getDecorView();
            // Measuring and laying out the window makes the list create the row views getChildAt
            // returns.
            root.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 360, 640);
            assertEquals("江仓一号煤矿", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
            // Counts read online/total; this unit's three cameras show none online here.
            assertEquals("0/3", ((TextView) list.getChildAt(0).findViewById(R.id.tv_count)).getText().toString());
            // a unit named 未知 is the coal-mine safety bureau's
            assertEquals("煤监局", ((TextView) list.getChildAt(3).findViewById(R.id.tv_name)).getText().toString());
            // With units loaded the empty-state view stays hidden.
            assertEquals(View.GONE, a.findViewById(R.id.tv_no_data).getVisibility());

            // a pull reloads the units, and the reload ends the refresh
            ViewGroup refresh = a.findViewById(R.id.refreshLayout);
            TestServer.pull(refresh);
            TextView header = (TextView) refresh.getChildAt(0);
            // Right after the pull the header already shows the refreshing text; the wait below
            // passes only once the reload resets it to the pull prompt.
            assertEquals("正在刷新...", header.getText().toString());
            assertTrue(TestServer.waitFor(() -> "下拉刷新".equals(header.getText().toString())));
        }
    }

    @Test
    public void leavingWhileTheUnitsLoad() throws Exception {
        TestServer.stop(TestServer.start()); // no server answers from here on
        // No visible() step and no login: the activity is handed over while its unit request can
        // still be pending.
        TestServer.leaveWhileLoading(Robolectric.buildActivity(VideoMonitorActivity.class,
                new Intent(CMSApplication.getInstance(), VideoMonitorActivity.class).putExtra("enterType", "2")).create().start().resume());
    }
}
