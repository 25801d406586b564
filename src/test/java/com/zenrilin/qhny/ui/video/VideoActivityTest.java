/*
 * Robolectric tests of VideoActivity against a local platform server started for each test and the
 * video SDK reached through VMSNetSDK.getInstance(). setUp logs in the region user, stores the
 * video server's address, account and password in PreferenceManager and logs the SDK out, so each
 * test begins without a video session. The first two tests log in to video through videoLogin
 * before start() opens the screen with a unit id, unit name and enterType; the third starts logged
 * out to reach the screen's own re-login. Asynchronous results are awaited with
 * TestServer.waitFor, and list rows are read only after layout() has sized the window.
 */
package com.zenrilin.qhny.ui.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.hikvision.sdk.VMSNetSDK;
import com.hikvision.sdk.net.business.OnVMSNetSDKBusiness;
import com.zenrilin.qhny.R;
import com.zenrilin.qhny.TestServer;
import com.zenrilin.qhny.application.CMSApplication;
import com.zenrilin.qhny.util.PreferenceManager;
import com.zenrilin.qhny.video.fragment.LiveFragment;
import com.zenrilin.qhny.video.fragment.PlayBackFragment;
import com.zenrilin.qhny.video.fragment.PointListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import platformserver.PlatformServer;

/** The mine's video screen as the mine home tab starts it, on the Hikvision stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {
    private PlatformServer server;
    /**
     * Set only by start(); it stays null when a test fails before opening the screen, so tearDown
     * checks it.
     */
    private ActivityController<VideoActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        TestServer.login(TestServer.REGION_USER, TestServer.REGION_PASSWORD);
        // the video server as the server settings keep it
        PreferenceManager.getInstance().setVideoServerAddress("https://127.0.0.1:443");
        PreferenceManager.getInstance().setVideoServerAccount("admin");
        PreferenceManager.getInstance().setVideoServerPassword("Video@123");
        VMSNetSDK.getInstance().Logout(new OnVMSNetSDKBusiness());
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Runs the rest of the activity lifecycle so its teardown happens while the server
            // still answers.
            controller.pause().stop().destroy();
        }
        TestServer.stop(server);
    }

    /** Logs in to the video server as the mine home screen does on its start. */
    private void videoLogin() throws Exception {
        // A one-element array lets the anonymous callback set a flag the lambda can read; only
        // onSuccess is overridden, so a failed login leaves it false and the assertion fails once
        // waitFor gives up.
        final boolean[] done = new boolean[1];
        VMSNetSDK.getInstance().Login(PreferenceManager.getInstance().getVideoServerAddress(),
                PreferenceManager.getInstance().getVideoServerAccount(),
                PreferenceManager.getInstance().getVideoServerPassword(), "02:00:00:00:00:00", new OnVMSNetSDKBusiness() {
                    @Override
                    public void onSuccess(Object o) {
                        done[0] = true;
                    }
                });
        assertTrue(TestServer.waitFor(() -> done[0]));
    }

    private VideoActivity start() {
        Intent intent = new Intent(CMSApplication.getInstance(), VideoActivity.class);
        intent.putExtra("unitId", "1001");
        intent.putExtra("unitName", "江仓一号煤矿");
        intent.putExtra("enterType", "2");
        // setup() takes the activity through create, start, resume and visible before the test
        // touches its views.
        controller = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        return controller.get();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T fragment(VideoActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    /** Opens the mine's group and taps its camera at the index. */
    private void chooseCamera(ExpandableListView list, int child) throws Exception {
        // Clicking flat position 0 opens the first group; its three cameras arrive asynchronously,
        // hence the wait on the child count.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(TestServer.waitFor(() -> list.getExpandableListAdapter().getChildrenCount(0) == 3));
        // Flat positions count the group row first, so with group 0 expanded child 2 is flat
        // position 3 (group row 0, children 1 to 3).
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, child));
        list.performItemClick(null, flat, 0);
    }

    @Test
    public void mineTreeShownAndChosenCameraPlaysLiveThenItsDayPlaysBack() throws Exception {
        videoLogin();
        VideoActivity a = start();
        ExpandableListView list = a.findViewById(R.id.point_list);
        // enterType "2": only this mine's region of the tree, with its online/total cameras
        assertTrue(TestServer.waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 1));
        // getChildAt only returns rows the list has laid out, so the window is measured and laid
        // out before rows are read.
        layout(a);
        View group = list.getChildAt(0);
        assertEquals("江仓一号煤矿", ((TextView) group.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("2/3", ((TextView) group.findViewById(R.id.tv_count)).getText().toString());

        chooseCamera(list, 0);
        TextView title = a.findViewById(R.id.tv_title);
        // The title joins the unit name and the camera name with a dash.
        assertEquals("江仓一号煤矿—主井井口", title.getText().toString());
        View liveStart = fragment(a, LiveFragment.class).getView().findViewById(R.id.iv_start);
        // The live fragment's start icon hides once the stream runs, so GONE is the sign that live
        // view started.
        assertTrue(TestServer.waitFor(() -> liveStart.getVisibility() == View.GONE));

        // playback: the live view stops, and the camera's records of today play from 00:00
        ((RadioButton) a.findViewById(R.id.rb_playback)).performClick();
        // Checked without waiting: switching to playback puts the live start icon back during the
        // click itself.
        assertEquals(View.VISIBLE, liveStart.getVisibility());
        View playBack = fragment(a, PlayBackFragment.class).getView();
        View playStart = playBack.findViewById(R.id.iv_start);
        playStart.performClick();
        assertTrue(TestServer.waitFor(() -> playStart.getVisibility() == View.GONE));
        // Checked once, not awaited: after playback starts, the latest toast must not be the
        // record-query failure text.
        assertNotEquals("录像文件查询失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineCameraWithoutRecordsReportsBothFailures() throws Exception {
        videoLogin();
        VideoActivity a = start();
        ExpandableListView list = a.findViewById(R.id.point_list);
        assertTrue(TestServer.waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 1));
        layout(a);
        // Child 2 is the camera whose record query and stream start both fail in the server's
        // data.
        chooseCamera(list, 2);
        assertTrue(TestServer.waitFor(() -> "录像文件查询失败".equals(ShadowToast.getTextOfLatestToast())));
        View liveStart = fragment(a, LiveFragment.class).getView().findViewById(R.id.iv_start);
        assertEquals(View.VISIBLE, liveStart.getVisibility());
        // showedToast searches every toast shown, while the latest one is the record-query
        // message, so the stream-failure toast is checked this way.
        assertTrue(ShadowToast.showedToast("启动取流失败"));
    }

    @Test
    public void treeQueryWithoutVideoLoginLogsInAgainWithTheStoredAccount() throws Exception {
        VideoActivity a = start();
        ExpandableListView list = a.findViewById(R.id.point_list);
        PointListFragment points = fragment(a, PointListFragment.class);
        // the first query fails and logs in again; the next refresh shows the tree
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getExpandableListAdapter().getGroupCount());
        // Calling getRootControlCenter directly repeats the query a refresh would make, now after
        // the re-login.
        points.getRootControlCenter();
        assertTrue(TestServer.waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 1));

        // without a stored password the video login fails
        VMSNetSDK.getInstance().Logout(new OnVMSNetSDKBusiness());
        // An empty stored password makes the re-login triggered by the next query fail.
        PreferenceManager.getInstance().setVideoServerPassword("");
        points.getRootControlCenter();
        assertTrue(TestServer.waitFor(() -> "视频服务器登录异常".equals(ShadowToast.getTextOfLatestToast())));
    }

    private static void layout(VideoActivity a) {
        View root = a.getWindow().getDecorView();
        // Exact 360 by 640 specs give the list a fixed height to lay its rows out in.
        root.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 360, 640);
    }
}
