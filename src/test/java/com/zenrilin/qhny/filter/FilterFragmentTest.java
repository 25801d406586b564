/*
 * Hosts FilterFragment in a drawer-style activity against the local test server, logged in as the
 * mine user, and walks the filter's pages in order: the type tree, back to the filter, the device
 * page, back again, then confirm and reset. Each page switch replaces the fragment in
 * drawer_content, so every step polls page() for the expected fragment class before touching its
 * views. The host appends each confirm's values to one list, which is why the second confirm's
 * values are read from positions 3 to 5.
 */
package com.zenrilin.qhny.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;

import com.zenrilin.qhny.R;
import com.zenrilin.qhny.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import platformserver.PlatformServer;

/** The drawer filter of the safety charts: the type tree, a device found by its code, then confirm. */
@RunWith(RobolectricTestRunner.class)
public class FilterFragmentTest {
    private PlatformServer server;

    /** A drawer host as AnalogCurveChartActivity builds it (drawer_layout, drawer_content). */
    public static class Host extends FragmentActivity implements FilterFragment.CloseMenuCallBack {
        /**
         * Each confirm appends three values (start time, end time and device id); the type id is
         * not recorded.
         */
        final List<String> confirmed = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_web_gk);
            FilterFragment filterFragment = new FilterFragment();
            filterFragment.setCloseMenuCallBack(this);
            Bundle bundle = new Bundle();
            // These arguments give the type, time range and unit the filter starts from. The first
            // confirm later hands back the same two times.
            bundle.putString("type", "1000");
            bundle.putString("startTime", "2026-12-16 00:00");
            bundle.putString("endTime", "2026-12-18 00:00");
            bundle.putString("unitId", "1001");
            filterFragment.setArguments(bundle);
            // The commit is not immediate, so the test polls for the first page instead of reading
            // it right after setup.
            getSupportFragmentManager().beginTransaction().replace(R.id.drawer_content, filterFragment).commit();
        }

        @Override
        public void confirmCallBack(String startTime, String endTime, String typeId, String deviceId) {
            confirmed.addAll(Arrays.asList(startTime, endTime, deviceId));
        }
    }

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        TestServer.login(TestServer.MINE_USER, TestServer.MINE_PASSWORD);
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    private static Fragment page(Host a) {
        // The current page is whichever fragment sits in drawer_content, and that changes as the
        // filter moves between its pages.
        return a.getSupportFragmentManager().findFragmentById(R.id.drawer_content);
    }

    private static String text(Host a, int id) {
        return ((EditText) page(a).getView().findViewById(id)).getText().toString();
    }

    @Test
    public void theDeviceFoundByItsCodeIsShownAndConfirmed() throws Exception {
        Host a = Robolectric.buildActivity(Host.class).setup().get();
        assertTrue(TestServer.waitFor(() -> page(a) instanceof FilterFragment));

        // the type tree: ticking a type returns to the filter page
        page(a).getView().findViewById(R.id.tv_device_type).performClick();
        assertTrue(TestServer.waitFor(() -> page(a) instanceof FilterFragmentTwo));
        ListView types = page(a).getView().findViewById(R.id.type_list);
        assertTrue(TestServer.waitFor(() -> types.getAdapter().getCount() > 1));
        // Row 1 is used because the wait above only guarantees more than one row. Its tree
        // checkbox is clicked on a freshly built row view, not an on-screen child.
        types.getAdapter().getView(1, null, types).findViewById(R.id.cb_tree_select).performClick();
        assertTrue(TestServer.waitFor(() -> page(a) instanceof FilterFragment));

        // the device page narrows the loaded devices by code as one types
        page(a).getView().findViewById(R.id.tv_device_label).performClick();
        assertTrue(TestServer.waitFor(() -> page(a) instanceof FilterFragmentThree));
        ListView devices = page(a).getView().findViewById(R.id.device_list);
        // Once loaded from the server, the device page lists ten devices.
        assertTrue(TestServer.waitFor(() -> devices.getAdapter().getCount() == 10));
        ((EditText) page(a).getView().findViewById(R.id.edit_search)).setText("A03");
        // There is no wait here: typing narrows the list at once, and only one device code
        // matches.
        assertEquals(1, devices.getAdapter().getCount());
        devices.performItemClick(null, 0, 0);
        // Picking the row returns to the filter page, whose device label shows the code and the
        // name joined by a comma.
        assertTrue(TestServer.waitFor(() -> page(a) instanceof FilterFragment && text(a, R.id.tv_device_label).equals("001A03,主通风机风速")));

        page(a).getView().findViewById(R.id.btn_confirm).performClick();
        // Confirm reports the two times from the arguments and the chosen device's id.
        assertEquals(Arrays.asList("2026-12-16 00:00", "2026-12-18 00:00", "103"), a.confirmed);

        // reset clears the device too, so the next confirm charts none
        page(a).getView().findViewById(R.id.btn_reset).performClick();
        page(a).getView().findViewById(R.id.btn_confirm).performClick();
        assertEquals(Arrays.asList("", "", ""), a.confirmed.subList(3, 6));
    }
}
