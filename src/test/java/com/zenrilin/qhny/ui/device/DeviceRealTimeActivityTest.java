/*
 * Checks a subsystem's real-time values under Robolectric against a test server, logged in as the
 * mine user. The first load fills the list and puts the total count into the title. A load-more is
 * then run through the refresh layout's listener and allowed to finish. Picking a device in the
 * filter view closes the filter and reloads the values for that device.
 */
package com.zenrilin.qhny.ui.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.zenrilin.qhny.R;
import com.zenrilin.qhny.TestServer;
import com.zenrilin.qhny.filter.DeviceFilterView;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import okhttp3.Dispatcher;
import platformserver.PlatformServer;

/** Real-time values of a subsystem's devices, as StaticAnalysisActivity opens them, and the device filter. */
@RunWith(RobolectricTestRunner.class)
public class DeviceRealTimeActivityTest {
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

    @Test
    public void showsTheSubsystemsValuesAndFiltersByDevice() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceRealTimeActivity.class);
        intent.putExtra("title", "实时数据");
        intent.putExtra("subSysId", "1016");
        intent.putExtra("unitId", "1001");
        DeviceRealTimeActivity a = Robolectric.buildActivity(DeviceRealTimeActivity.class, intent).setup().get();
        ListView list = a.findViewById(R.id.list_record);
        TextView title = a.findViewById(R.id.tv_title);
        // The title gets the total count "(共4条)" when the data arrives, so waiting on it also
        // waits for the rows.
        assertTrue(TestServer.waitFor(() -> title.getText().toString().equals("实时数据(共4条)")));
        assertEquals(4, list.getAdapter().getCount());
        // a load-more finds no more rows
        SmartRefreshLayout refresh = a.findViewById(R.id.refreshLayout);
        ((OnLoadMoreListener) ReflectionHelpers.getField(refresh, "onLoadMoreListener")).onLoadMore(refresh);
        // The shared OkHttp client's dispatcher counts calls in flight, so zero running calls
        // means the load-more request is done.
        Dispatcher calls = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        // Nothing is asserted about rows afterwards; the wait only keeps the load-more from
        // overlapping the device pick.
        assertTrue(TestServer.waitFor(() -> calls.runningCallsCount() == 0));

        // the device tab lists "全部设备" and the subsystem's devices; a pick reloads the values from the first page
        DeviceFilterView filter = a.findViewById(R.id.real_filterView);
        ListView devices = filter.findViewById(R.id.lv_device);
        // Three entries are the all-devices entry plus the subsystem's two devices.
        assertTrue(TestServer.waitFor(() -> devices.getAdapter() != null && devices.getAdapter().getCount() == 3));
        // The device tab is shown before its entries are read and clicked.
        filter.show(DeviceFilterView.POSITION_DEVICE);
        assertEquals("全部设备", ((TextView) devices.getAdapter().getView(0, null, devices)).getText().toString());
        assertEquals("1号主通风机", ((TextView) devices.getAdapter().getView(1, null, devices)).getText().toString());
        // Position 1 is the first real device, after the all-devices entry.
        devices.performItemClick(null, 1, 1);
        // The pick both closes the filter and reloads from the first page, which holds that
        // device's 3 values.
        assertTrue(TestServer.waitFor(() -> !filter.isShowing() && list.getAdapter().getCount() == 3));
    }
}
