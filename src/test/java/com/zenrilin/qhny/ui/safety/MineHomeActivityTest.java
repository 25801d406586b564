/*
 * Tests the mine home screen, a four-tab host opened with a mine's unitId and name, under
 * Robolectric against a test server that is started and stopped around each test. start builds the
 * screen the way the mine list does, and each test logs in first. The user kind changes what is
 * expected. For a region user, Back finishes the screen with the left_in animation. For a mine
 * user, opening starts NotificationService and Back starts a home-category intent. Tabs are
 * checked through button selection and which fragment's views are shown, and tiles through the
 * intents they record.
 */
package com.zenrilin.qhny.ui.safety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.zenrilin.qhny.R;
import com.zenrilin.qhny.TestServer;
import com.zenrilin.qhny.service.NotificationService;
import com.zenrilin.qhny.ui.danger.ThreeViolationSearchActivity;
import com.zenrilin.qhny.ui.video.VideoActivity;
import com.zenrilin.qhny.util.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import platformserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class MineHomeActivityTest {
    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    /** Started as the mine list starts it, with the mine's unitId and name. */
    static ActivityController<MineHomeActivity> start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MineHomeActivity.class);
        intent.putExtra("name", "江仓一号煤矿");
        intent.putExtra("unitId", "1001");
        return Robolectric.buildActivity(MineHomeActivity.class, intent).setup();
    }

    /** The bottom bar switches the four tabs; Back on a tab leaves the mine. */
    @Test
    public void bottomBarSwitchesTabsAndBackLeaves() throws Exception {
        // The login comes before start; the third test shows the same screen behaving differently
        // for a mine user.
        TestServer.login(TestServer.REGION_USER, TestServer.REGION_PASSWORD);
        try (ActivityController<MineHomeActivity> c = start()) {
            MineHomeActivity a = c.get();
            // The mine name fills from the server, so the test waits for it before checking that
            // the home tab is the selected default.
            assertTrue(TestServer.waitFor(() -> ((TextView) a.findViewById(R.id.tv_name)).getText().length() > 0));
            assertTrue(a.findViewById(R.id.btn_home).isSelected());
            assertTrue(a.findViewById(R.id.grid_home_device).isShown());
            a.findViewById(R.id.btn_more).performClick();
            assertTrue(TestServer.waitFor(() -> a.findViewById(R.id.grid_function).isShown()));
            assertFalse(a.findViewById(R.id.grid_home_device).isShown());
            assertTrue(a.findViewById(R.id.btn_more).isSelected());
            assertFalse(a.findViewById(R.id.btn_home).isSelected());
            a.findViewById(R.id.btn_risk_analysis).performClick();
            assertTrue(TestServer.waitFor(() -> a.findViewById(R.id.chart_bar).isShown()));
            assertFalse(a.findViewById(R.id.grid_function).isShown());

            // onKeyDown is called directly, testing the screen's own Back handling without
            // dispatching a key event.
            a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertTrue(a.isFinishing());
            // left_in is expected as the enter animation of the transition set while finishing.
            assertEquals(R.anim.left_in, shadowOf(a).getPendingTransitionEnterAnimationResourceId());
        }
    }

    /** The "more" tab's function tiles switch to the safety and staff tabs or open the mine's screens, with its unitId. */
    @Test
    public void moreTabTilesSwitchTabsAndOpenScreens() throws Exception {
        TestServer.login(TestServer.REGION_USER, TestServer.REGION_PASSWORD);
        try (ActivityController<MineHomeActivity> c = start()) {
            MineHomeActivity a = c.get();
            a.findViewById(R.id.btn_more).performClick();
            // After the more button is clicked, the test takes fragment 3 as the more tab and
            // reads its grids from that fragment's view.
            View more = a.getSupportFragmentManager().getFragments().get(3).getView();
            GridView function = more.findViewById(R.id.grid_function);
            // unitName comes with the mine's summary
            assertTrue(TestServer.waitFor(() -> {
                function.performItemClick(null, 0, 0);
                Intent info = shadowOf(a).getNextStartedActivity();
                return info != null && "江仓一号煤矿".equals(info.getStringExtra("unitName"));
            }));
            function.performItemClick(null, 1, 1);   // 安全监控
            assertTrue(a.findViewById(R.id.btn_online_cruise).isSelected());
            function.performItemClick(null, 2, 2);   // 人员定位
            assertTrue(a.findViewById(R.id.btn_risk_analysis).isSelected());
            // Fragment 2 becoming visible while fragment 3 is hidden shows the tile switched tabs
            // instead of opening a screen.
            assertTrue(TestServer.waitFor(() -> a.getSupportFragmentManager().getFragments().get(2).isVisible()));
            assertFalse(a.getSupportFragmentManager().getFragments().get(3).isVisible());
            function.performItemClick(null, 3, 3);   // 视频监控
            Intent video = shadowOf(a).getNextStartedActivity();
            assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
            assertEquals("1001", video.getStringExtra("unitId"));
            // enterType is expected as the string "2", read with getStringExtra.
            assertEquals("2", video.getStringExtra("enterType"));
            ((GridView) more.findViewById(R.id.grid_task_staff)).performItemClick(null, 0, 0);   // 三违查询
            Intent violations = shadowOf(a).getNextStartedActivity();
            assertEquals(ThreeViolationSearchActivity.class.getName(), violations.getComponent().getClassName());
            assertEquals("1001", violations.getStringExtra("unitId"));
        }
    }

    /** A single-mine user's mine screen is his home: it starts the notifications, and Back goes to the launcher. */
    @Test
    public void singleMineUserGetsNotificationsAndBackGoesHome() throws Exception {
        TestServer.login(TestServer.MINE_USER, TestServer.MINE_PASSWORD);
        try (ActivityController<MineHomeActivity> c = start()) {
            MineHomeActivity a = c.get();
            // The service start is recorded on the application's shadow, not the activity's.
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals(NotificationService.class.getName(), service.getComponent().getClassName());
            // Discards the next recorded activity start, so the read after Back gets the one that
            // Back triggers.
            shadowOf(a).getNextStartedActivity();
            a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            // For this user Back does not finish the screen; it records a home-category start
            // instead.
            assertFalse(a.isFinishing());
            assertTrue(shadowOf(a).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        }
    }
}
