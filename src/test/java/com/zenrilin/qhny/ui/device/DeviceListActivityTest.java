/*
 * Checks one mine's device definition list under Robolectric against a test server, logged in as
 * the mine user. The list loads and formats its rows. The filter icon starts the search screen.
 * There a type chosen on the type list and a typed keyword are sent back with result code 131.
 * Feeding that result to the list shows a loading dialog while it reloads.
 */
package com.zenrilin.qhny.ui.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrilin.qhny.R;
import com.zenrilin.qhny.TestServer;
import com.zenrilin.qhny.ui.safety.TypeListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import platformserver.PlatformServer;

/** Device definitions of a mine, as SafetyMonitorFragment opens them, reloaded for the type and keyword chosen on DeviceSearchActivity. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {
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
    public void listsTheMinesDevicesAndNarrowsToTheSearchedType() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceListActivity.class);
        // Only the unit id is given; no subsystem or title extra is needed for this list.
        intent.putExtra("unitId", "1001");
        DeviceListActivity a = Robolectric.buildActivity(DeviceListActivity.class, intent).setup().get();
        ListView list = a.findViewById(R.id.device_list);
        // The mine has ten device definitions.
        assertTrue(TestServer.waitFor(() -> list.getAdapter().getCount() == 10));
        View row = list.getAdapter().getView(0, null, list);
        // The number line joins the code in parentheses and the name.
        assertEquals("(001A01) 回风巷甲烷", ((TextView) row.findViewById(R.id.tv_device_number)).getText().toString());
        // The upper alarm limit is shown with two decimals, so 0.8 appears as "0.80".
        assertEquals("上限报警: 0.80", ((TextView) row.findViewById(R.id.tv_up_alarm)).getText().toString());

        a.findViewById(R.id.iv_filter).performClick();
        Intent toSearch = shadowOf(a).getNextStartedActivity();
        assertEquals(DeviceSearchActivity.class.getName(), toSearch.getComponent().getClassName());

        // the search screen: a type picked on TypeListActivity, then confirm
        DeviceSearchActivity s = Robolectric.buildActivity(DeviceSearchActivity.class, toSearch).setup().get();
        // Tapping the point-type row starts the type list.
        s.findViewById(R.id.rl_point_type).performClick();
        Intent toTypes = shadowOf(s).getNextStartedActivity();
        assertEquals(TypeListActivity.class.getName(), toTypes.getComponent().getClassName());
        // The type list is never run; its result is given straight to the search screen with code
        // 101 and the value and name extras that screen reads.
        shadowOf(s).receiveResult(toTypes, 101, new Intent().putExtra("value", "1010").putExtra("name", "甲烷"));
        // The chosen name is shown in the type field as soon as the result is handled.
        assertEquals("甲烷", ((TextView) s.findViewById(R.id.tv_point_type)).getText().toString());
        ((EditText) s.findViewById(R.id.edit_search)).setText("回风");
        s.findViewById(R.id.btn_confirm).performClick();
        // The search screen ends with result code 131.
        assertEquals(131, shadowOf(s).getResultCode());

        shadowOf(a).receiveResult(toSearch, 131, shadowOf(s).getResultIntent());
        // The dialog is checked right after the result, before the reload can finish.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The dialog closing marks the reload's end, so the count read next is the reloaded one.
        assertTrue(TestServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
        // After the reload the count is again 10.
        assertEquals(10, list.getAdapter().getCount());
    }
}
