/*
 * Checks the exception list of one subsystem under Robolectric against a test server, logged in as
 * the mine user. The screen loads its exception rows, the device list of its filter view, and the
 * parameters of all devices. Picking a device narrows the parameter tab to that device's
 * parameters. Picking a parameter reloads the exception list. The parameter tab shows its list as
 * it stood when the tab opened, so the test keeps reopening the tab until the expected count
 * appears.
 */
package com.zenrilin.qhny.ui.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrilin.qhny.R;
import com.zenrilin.qhny.TestServer;
import com.zenrilin.qhny.filter.DeviceFilterView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import platformserver.PlatformServer;

/** A subsystem's exceptions: a device pick offers that device's parameters, a parameter pick reloads the list. */
@RunWith(RobolectricTestRunner.class)
public class DeviceExceptionDetailActivityTest {
    /**
     * Kept from setUp so tearDown stops the same server this test started.
     */
    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        TestServer.login(TestServer.MINE_USER, TestServer.MINE_PASSWORD);
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    /** The parameter tab shows the parameters that were in when it was opened, so it is opened again until they are. */
    private static boolean parametersShown(DeviceFilterView filter, ListView params, int count) {
        // Opening the tab makes it take the parameters loaded so far.
        filter.show(DeviceFilterView.POSITION_PARAMETER);
        if (params.getAdapter().getCount() == count) {
            return true;
        }
        // It is hidden on a miss so that waitFor's next attempt reopens it with newer data.
        filter.hide();
        return false;
    }

    @Test
    public void devicePickOffersItsParametersAndAParameterPickReloads() throws Exception {
        // The subsystem and unit extras pick which exceptions and devices are loaded.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceExceptionDetailActivity.class);
        intent.putExtra("title", "异常明细");
        intent.putExtra("subSysId", "1016");
        intent.putExtra("unitId", "1001");
        DeviceExceptionDetailActivity a = Robolectric.buildActivity(DeviceExceptionDetailActivity.class, intent).setup().get();
        ListView list = a.findViewById(R.id.data_list);
        assertTrue(TestServer.waitFor(() -> list.getAdapter().getCount() == 1));
        // The duration of 30 minutes is shown as "30分0秒".
        assertEquals("时长: 30分0秒", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_last_time)).getText().toString());

        DeviceFilterView filter = a.findViewById(R.id.real_filterView);
        ListView devices = filter.findViewById(R.id.lv_device);
        // The device list's adapter is set only when the devices arrive, hence the null check; the
        // count is 3 entries.
        assertTrue(TestServer.waitFor(() -> devices.getAdapter() != null && devices.getAdapter().getCount() == 3));
        // every device's parameters are in before a device is picked, so they can't land after its own
        ListView params = filter.findViewById(R.id.lv_parameter);
        // All five parameters must be in first, or their late arrival could overwrite the single
        // device's parameters picked next.
        assertTrue(TestServer.waitFor(() -> parametersShown(filter, params, 5)));
        filter.hide();
        // The tab is switched to devices, because item clicks act on the tab that is showing.
        filter.show(DeviceFilterView.POSITION_DEVICE);
        devices.performItemClick(null, 2, 2);   // 2号主通风机
        // Device position 2 has two parameters, and the tab is reopened until exactly those are
        // shown.
        assertTrue(TestServer.waitFor(() -> parametersShown(filter, params, 2)));
        // Each parameter label is prefixed with its device name in parentheses.
        assertEquals("(2号主通风机)运行状态", ((TextView) params.getAdapter().getView(1, null, params)).getText().toString());
        params.performItemClick(null, 1, 1);
        // The reload for the picked parameter returns no exception rows.
        assertTrue(TestServer.waitFor(() -> list.getAdapter().getCount() == 0));
    }
}
