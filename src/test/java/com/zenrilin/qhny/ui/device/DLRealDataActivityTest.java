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

/** Live readings of the power switches, as DLStaticAnalysisActivity opens them; a substation pick narrows rows and switches. */
@RunWith(RobolectricTestRunner.class)
public class DLRealDataActivityTest {
    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        TestServer.login(TestServer.MINE_USER, TestServer.MINE_PASSWORD);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String row(ListView list, int i, int id) {
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void showsSwitchReadingsAndFiltersBySubstation() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DLRealDataActivity.class);
        intent.putExtra("title", "实时数据");
        intent.putExtra("subSysId", "1003");
        intent.putExtra("unitId", "1001");
        intent.putExtra("onlyAlarm", false);
        DLRealDataActivity a = Robolectric.buildActivity(DLRealDataActivity.class, intent).setup().get();
        ListView list = a.findViewById(R.id.data_list);
        assertTrue(TestServer.waitFor(() -> list.getAdapter().getCount() == 3));
        assertEquals("电压: 10.1kV", row(list, 0, R.id.tv_dy));
        assertEquals("断电", row(list, 1, R.id.tv_net_status));

        DeviceFilterView filter = a.findViewById(R.id.real_filterView);
        assertEquals("变电所", ((TextView) filter.findViewById(R.id.tv_category_title)).getText().toString());
        ListView stations = filter.findViewById(R.id.lv_device);
        assertTrue(TestServer.waitFor(() -> stations.getAdapter() != null && stations.getAdapter().getCount() == 3));
        filter.show(DeviceFilterView.POSITION_DEVICE);
        stations.performItemClick(null, 2, 2);   // 采区变电所
        assertTrue(TestServer.waitFor(() -> list.getAdapter().getCount() == 1));
        assertEquals("开关: 1#移变低馈", row(list, 0, R.id.tv_type));
        ListView switches = filter.findViewById(R.id.lv_parameter);
        assertTrue(TestServer.waitFor(() -> {
            filter.show(DeviceFilterView.POSITION_PARAMETER);
            if (switches.getAdapter().getCount() == 2) {
                return true;
            }
            filter.hide();
            return false;
        }));
        assertEquals("(采区变电所)1#移变低馈", ((TextView) switches.getAdapter().getView(1, null, switches)).getText().toString());
    }
}
