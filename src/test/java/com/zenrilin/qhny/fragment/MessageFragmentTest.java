/*
 * Adds MessageFragment to a bare activity against the local test server, logged in as the region
 * user, and checks its tab titles, its four child pages and the activities their rows start. Three
 * helpers reach into the view tree. tab reads a title from the MagicIndicator navigator's first
 * child. page finds a child fragment by class and returns its list. rowText builds a row view from
 * a list's adapter. The pages load asynchronously, so the main test polls until the navigator
 * exists and all four lists hold rows before asserting.
 */
package com.zenrilin.qhny.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zenrilin.qhny.R;
import com.zenrilin.qhny.TestServer;
import com.zenrilin.qhny.fragment.message.AlarmFragment;
import com.zenrilin.qhny.fragment.message.DrawingFragment;
import com.zenrilin.qhny.fragment.message.ExpireFragment;
import com.zenrilin.qhny.fragment.message.UploadFragment;
import com.zenrilin.qhny.ui.analyse.UpLoadDetailActivity;
import com.zenrilin.qhny.ui.safety.DeviceDetailActivity;

import net.lucode.hackware.magicindicator.MagicIndicator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import platformserver.PlatformServer;

/** The message centre: the counts in the tab titles, the four pages and the screens their rows open. */
@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {
    private PlatformServer server;
    private AppCompatActivity host;
    private MessageFragment fragment;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        TestServer.login(TestServer.REGION_USER, TestServer.REGION_PASSWORD);
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        fragment = new MessageFragment();
        // commitNow attaches the fragment synchronously, so its view exists as soon as setUp
        // returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    private String tab(int index) {
        // The navigator's first child is taken as the row of title views, one per tab in page
        // order, so index 0 is the first tab.
        ViewGroup titles = (ViewGroup) ((ViewGroup) ((MagicIndicator) fragment.getView().findViewById(R.id.magic_indicator)).getNavigator()).getChildAt(0);
        return ((TextView) titles.getChildAt(index)).getText().toString();
    }

    private ListView page(Class<? extends Fragment> type) {
        for (Fragment page : fragment.getChildFragmentManager().getFragments()) {
            if (type.isInstance(page)) {
                // All four page types are looked up by the same list id.
                return page.getView().findViewById(R.id.list_alarm);
            }
        }
        // When no child fragment of the asked type exists, the test fails and the error names that
        // type.
        throw new AssertionError(type.getSimpleName());
    }

    private TextView rowText(ListView list, int position, int id) {
        // The row view is built fresh from the adapter rather than read from an on-screen child,
        // so the row does not need to be laid out.
        return list.getAdapter().getView(position, null, list).findViewById(id);
    }

    /** Leaving the certificate and drawing pages while they load: their failures reach no closed page. */
    @Test
    public void leavingWhileThePagesLoad() throws Exception {
        TestServer.stop(TestServer.start()); // no server answers from here on
        // Type 2 goes to the certificate page and type 3 to the drawing page, by matching index in
        // the two arrays.
        String[] types = {"2", "3"};
        Fragment[] pages = {new ExpireFragment(), new DrawingFragment()};
        for (int i = 0; i < pages.length; i++) {
            // Each page gets its own activity, so leaveWhileLoading can close that activity while
            // the page's request is still outstanding.
            ActivityController<AppCompatActivity> leaving = Robolectric.buildActivity(AppCompatActivity.class).setup();
            Bundle type = new Bundle();
            type.putString("type", types[i]);
            pages[i].setArguments(type);
            leaving.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, pages[i]).commitNow();
            TestServer.leaveWhileLoading(leaving);
        }
    }

    @Test
    public void tabsCountTheMessagesAndRowsOpenTheirScreens() throws Exception {
        assertTrue(TestServer.waitFor(() -> ((MagicIndicator) fragment.getView().findViewById(R.id.magic_indicator)).getNavigator() != null
                && page(DrawingFragment.class).getAdapter().getCount() > 0 && page(AlarmFragment.class).getAdapter().getCount() > 0
                && page(UploadFragment.class).getAdapter().getCount() > 0 && page(ExpireFragment.class).getAdapter().getCount() > 0));
        // The number in brackets in each title is that page's message count; the first tab's 4
        // matches the four alarm rows checked below.
        assertEquals("报警断电(4)", tab(0));
        assertEquals("上传中断(2)", tab(1));
        assertEquals("过期证照(2)", tab(2));
        assertEquals("过期图纸(1)", tab(3));

        ListView alarms = page(AlarmFragment.class);
        assertEquals(4, alarms.getAdapter().getCount());
        assertEquals("(001A03)1201运输巷", rowText(alarms, 0, R.id.tv_device_number).getText().toString());
        // the row, and its 设备详情 link through the adapter's listener, open the device with its record
        alarms.performItemClick(null, 1, 1);
        Intent device = shadowOf(host).getNextStartedActivity();
        assertEquals(DeviceDetailActivity.class.getName(), device.getComponent().getClassName());
        assertEquals("100101", JSONObject.parseObject(device.getStringExtra("content")).getString("DeviceId"));
        // Row 3's link is clicked on a built row view, so the click goes through the listener the
        // adapter sets, not through the list's item click.
        rowText(alarms, 3, R.id.tv_chart2).performClick();
        device = shadowOf(host).getNextStartedActivity();
        assertEquals(DeviceDetailActivity.class.getName(), device.getComponent().getClassName());
        assertEquals("100301", JSONObject.parseObject(device.getStringExtra("content")).getString("DeviceId"));

        ListView uploads = page(UploadFragment.class);
        // An upload row starts the upload detail screen with the unit, the system and the title as
        // separate string extras.
        uploads.performItemClick(null, 0, 0);
        Intent upload = shadowOf(host).getNextStartedActivity();
        assertEquals(UpLoadDetailActivity.class.getName(), upload.getComponent().getClassName());
        assertEquals("1002", upload.getStringExtra("unitId"));
        assertEquals("1001", upload.getStringExtra("systemId"));
        assertEquals("安全监控", upload.getStringExtra("title"));

        // Certificate rows show their expiry date behind a label. Drawing rows show a day count
        // plus a labelled start date.
        assertEquals("安全生产许可证", rowText(page(ExpireFragment.class), 0, R.id.tv_sub_system).getText().toString());
        assertEquals("到期时间: 2026-11-19", rowText(page(ExpireFragment.class), 0, R.id.tv_expire_date).getText().toString());
        assertEquals("过期40天", rowText(page(DrawingFragment.class), 0, R.id.tv_device_status).getText().toString());
        assertEquals("生效时间: 2025-10-22", rowText(page(DrawingFragment.class), 0, R.id.tv_start_date).getText().toString());
    }
}
