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

/** Run records of one power switch: a switch picked in the filter bar loads its records. */
@RunWith(RobolectricTestRunner.class)
public class DLRunRecordActivityTest {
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

    @Test
    public void recordsOfThePickedSwitch() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DLRunRecordActivity.class);
        intent.putExtra("title", "运行记录");
        intent.putExtra("subSysId", "1003");
        intent.putExtra("unitId", "1001");
        DLRunRecordActivity a = Robolectric.buildActivity(DLRunRecordActivity.class, intent).setup().get();

        DeviceFilterView filter = a.findViewById(R.id.real_filterView);
        ListView switches = filter.findViewById(R.id.lv_parameter);
        // the tab shows the switches that were in when it was opened
        assertTrue(TestServer.waitFor(() -> {
            filter.show(DeviceFilterView.POSITION_PARAMETER);
            if (switches.getAdapter().getCount() == 3) {
                return true;
            }
            filter.hide();
            return false;
        }));
        switches.performItemClick(null, 1, 1);   // (中央变电所)2#出线高开
        ListView list = a.findViewById(R.id.data_list);
        assertTrue(TestServer.waitFor(() -> list.getAdapter().getCount() == 2));
        TextView state = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_status);
        assertTrue(state.getText().toString().contains("分闸"));
    }
}
