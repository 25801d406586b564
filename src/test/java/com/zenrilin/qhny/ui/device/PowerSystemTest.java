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

/** The power system, as DLStaticAnalysisActivity opens its screens: live switch readings and run records. */
@RunWith(RobolectricTestRunner.class)
public class PowerSystemTest {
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

    private static Intent open(Class<?> screen, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("title", title);
        intent.putExtra("subSysId", "1003");
        intent.putExtra("unitId", "1001");
        return intent;
    }

    /** Opens the filter bar's second tab once its list holds n entries (the tab shows the list that was in when it opened). */
    private static ListView secondTab(DeviceFilterView filter, int n) throws Exception {
        ListView list = filter.findViewById(R.id.lv_parameter);
        assertTrue(TestServer.waitFor(() -> {
            filter.show(DeviceFilterView.POSITION_PARAMETER);
            if (list.getAdapter().getCount() == n) {
                return true;
            }
            filter.hide();
            return false;
        }));
        return list;
    }

    private static String row(ListView list, int i, int id) {
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void switchReadingsNarrowToThePickedSubstation() throws Exception {
        Intent intent = open(DLRealDataActivity.class, "实时数据");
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
        ListView switches = secondTab(filter, 2);
        assertEquals("(采区变电所)1#移变低馈", ((TextView) switches.getAdapter().getView(1, null, switches)).getText().toString());
    }

    @Test
    public void runRecordsOfThePickedSwitch() throws Exception {
        DLRunRecordActivity a = Robolectric.buildActivity(DLRunRecordActivity.class, open(DLRunRecordActivity.class, "运行记录")).setup().get();
        ListView switches = secondTab(a.findViewById(R.id.real_filterView), 3);
        switches.performItemClick(null, 1, 1);   // (中央变电所)2#出线高开
        ListView list = a.findViewById(R.id.data_list);
        assertTrue(TestServer.waitFor(() -> list.getAdapter().getCount() == 2));
        assertTrue(row(list, 0, R.id.tv_status).contains("分闸"));
    }
}
