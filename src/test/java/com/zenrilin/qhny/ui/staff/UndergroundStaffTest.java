/*
 * Tests the underground staff screens against a per-test PlatformServer logged into as the region
 * user in setUp. These cover one unit's list by status and follow type, the region's leaders, the
 * per-unit headcount with its area picker, and the filtered lists with their search screen. Search
 * results are either produced by the search screen or built by hand, then delivered back with
 * receiveResult before the list is awaited again. The static pick helper taps a picker field and
 * chooses a named row of the latest popup; EmployeeTest uses it as well.
 */
package com.zenrilin.qhny.ui.staff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.alibaba.fastjson.JSONObject;
import com.zenrilin.qhny.R;
import com.zenrilin.qhny.TestServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import platformserver.PlatformServer;

/**
 * Staff underground: the lists of a unit by status and follow type, the region's leaders, the
 * headcount of each unit with its area picker, and the filtered lists with their search screen.
 */
@RunWith(RobolectricTestRunner.class)
public class UndergroundStaffTest {
    /**
     * Started in setUp and stopped in tearDown for each test.
     */
    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        TestServer.login(TestServer.REGION_USER, TestServer.REGION_PASSWORD);
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    @Test
    public void listsTheUnitsStaffAndOpensDetailAndTrack() throws Exception {
        // as MineHomeFragment's leader counter starts it
        Intent intent = new Intent().putExtra("unitId", "1001").putExtra("statusId", "-1")
                .putExtra("followType", "10").putExtra("title", "带班领导");
        try (ActivityController<DownWellListActivity> c = Robolectric.buildActivity(DownWellListActivity.class, intent).setup()) {
            DownWellListActivity a = c.get();
            // Six staff are expected for these extras.
            ListView list = AttendanceTest.loaded(a, R.id.list_person, 6);
            assertEquals("带班领导", AttendanceTest.text(a, R.id.tv_title));
            // getChildAt reads a laid-out row, which loaded guarantees exists; the name is
            // followed by the unit in parentheses.
            assertEquals("张伟(江仓一号煤矿)", AttendanceTest.text(list.getChildAt(0), R.id.tv_name));

            // A row click opens the profile, passing the row's record as a JSON string under
            // staff.
            shadowOf(list).performItemClick(2);
            Intent detail = shadowOf(a).getNextStartedActivity();
            assertEquals(StaffDetailActivity.class.getName(), detail.getComponent().getClassName());
            assertEquals("陈静", JSONObject.parseObject(detail.getStringExtra("staff")).getString("StaffName"));

            // The first row's track link passes the staff id and the down time.
            list.getChildAt(0).findViewById(R.id.tv_detail).performClick();
            Intent trail = shadowOf(a).getNextStartedActivity();
            assertEquals(TrailActivity.class.getName(), trail.getComponent().getClassName());
            assertEquals("10011", trail.getStringExtra("staffId"));
            assertEquals("2026-12-17 07:40:00", trail.getStringExtra("downTime"));
        }
    }

    @Test
    public void leadersOfTheRegionOpenTheirProfile() throws Exception {
        // All three id extras are -1 here.
        Intent intent = new Intent().putExtra("unitId", "-1").putExtra("statusId", "-1")
                .putExtra("followType", "-1").putExtra("title", "下井领导");
        try (ActivityController<DownWellLeaderListActivity> c = Robolectric.buildActivity(DownWellLeaderListActivity.class, intent).setup()) {
            DownWellLeaderListActivity a = c.get();
            // Three leaders are expected, each name followed by the unit.
            ListView list = AttendanceTest.loaded(a, R.id.list_person, 3);
            assertEquals("王刚(大通北川煤矿)", AttendanceTest.text(AttendanceTest.row(list, 2), R.id.tv_name));
            // Here clicking the name view itself opens the profile, not a row click.
            AttendanceTest.row(list, 1).findViewById(R.id.tv_name).performClick();
            Intent detail = shadowOf(a).getNextStartedActivity();
            assertEquals(StaffDetailActivity.class.getName(), detail.getComponent().getClassName());
            // StaffId is read back from the JSON as a string.
            assertEquals("10021", JSONObject.parseObject(detail.getStringExtra("staff")).getString("StaffId"));
        }
    }

    @Test
    public void headcountOfEachUnitOpensItsChartsAndFiltersByArea() throws Exception {
        // HomeFragment starts it with no extras
        try (ActivityController<DownHolePersonActivity> c = Robolectric.buildActivity(DownHolePersonActivity.class).setup()) {
            DownHolePersonActivity a = c.get();
            // Three units, each showing its underground headcount and leader count.
            ListView list = AttendanceTest.loaded(a, R.id.list_position, 3);
            View first = AttendanceTest.row(list, 0);
            assertEquals("井下人员: 6", AttendanceTest.text(first, R.id.tv_worker));
            assertEquals("矿领导: 1", AttendanceTest.text(first, R.id.tv_leader));
            // Clicking a unit opens its charts screen with unitId and name.
            shadowOf(list).performItemClick(1);
            Intent charts = shadowOf(a).getNextStartedActivity();
            assertEquals(LocationActivity.class.getName(), charts.getComponent().getClassName());
            assertEquals("1002", charts.getStringExtra("unitId"));
            assertEquals("聚乎更二号煤矿", charts.getStringExtra("name"));

            // the icon is hidden; its listener still opens the province / city / county picker
            a.findViewById(R.id.iv_filter).performClick();
            // The picker is the latest dialog shown, and its wheels are reached by child index, so
            // a change to its layout breaks these lookups.
            Dialog picker = ShadowDialog.getLatestDialog();
            ViewGroup root = (ViewGroup) picker.findViewById(android.R.id.content);
            // Child 2 of the dialog's top layout holds the wheels, with the city wheel at index 1
            // and the county wheel at index 2.
            ViewGroup wheels = (ViewGroup) ((ViewGroup) root.getChildAt(0)).getChildAt(2);
            NumberPicker city = (NumberPicker) wheels.getChildAt(1);
            // NumberPicker.setValue does not notify, so the change listener is called by hand to
            // reload the county wheel for the new city.
            city.setValue(7);
            shadowOf(city).getOnValueChangeListener().onValueChange(city, 0, 7);
            NumberPicker county = (NumberPicker) wheels.getChildAt(2);
            // After the reload, entry 5 of the county wheel is the expected county, and it is
            // selected next.
            assertEquals("天峻县", county.getDisplayedValues()[5]);
            county.setValue(5);
            ((ViewGroup) ((ViewGroup) root.getChildAt(0)).getChildAt(0)).getChildAt(2).performClick();
            // none of the mines is named after the county, so none is left
            assertEquals(0, list.getAdapter().getCount());
        }
    }

    @Test
    public void searchScreenKeepsTheFollowTypeAndReturnsThePickedDepartment() throws Exception {
        // as LocationFragment starts it
        Intent intent = new Intent().putExtra("unitId", "1001").putExtra("name", "江仓一号煤矿");
        try (ActivityController<DownHoleListActivity> c = Robolectric.buildActivity(DownHoleListActivity.class, intent).setup()) {
            DownHoleListActivity a = c.get();
            // Five staff are expected before the search.
            AttendanceTest.loaded(a, R.id.list_person, 5);
            a.findViewById(R.id.iv_filter).performClick();
            ShadowActivity.IntentForResult search = shadowOf(a).getNextStartedActivityForResult();
            assertEquals(PersonSearchActivity.class.getName(), search.intent.getComponent().getClassName());
            // The follow type -1 is passed on to the search screen.
            assertEquals("-1", search.intent.getStringExtra("followType"));
            try (ActivityController<PersonSearchActivity> s = Robolectric.buildActivity(PersonSearchActivity.class, search.intent).setup()) {
                PersonSearchActivity f = s.get();
                // The department popup is retried until its rows have loaded and the named
                // department is clicked.
                assertTrue(TestServer.waitFor(() -> pick(f, R.id.edit_department, "掘进二队")));
                f.findViewById(R.id.btn_confirm).performClick();
                // The result has code 111 and carries the picked department, with -1 kept for
                // follow type and status.
                assertEquals(111, shadowOf(f).getResultCode());
                Intent result = shadowOf(f).getResultIntent();
                assertEquals("掘进二队", result.getStringExtra("department"));
                assertEquals("-1", result.getStringExtra("followType"));
                assertEquals("-1", result.getStringExtra("statusId"));
                shadowOf(a).receiveResult(search.intent, 111, result);
            }
            // Filtering by that department leaves one person.
            ListView list = AttendanceTest.loaded(a, R.id.list_person, 1);
            assertEquals("陈静(江仓一号煤矿)", AttendanceTest.text(AttendanceTest.row(list, 0), R.id.tv_name));
        }
    }

    /** Taps a picker field and the named row of its popup; false while the list is not in yet. */
    static boolean pick(android.app.Activity f, int field, String name) {
        // Clicking the field opens a PopupWindow, and the application's latest one is searched for
        // its list.
        f.findViewById(field).performClick();
        ListView rows = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list_view);
        // Each row is built fresh with a null convertView and compared by its CheckBox text; the
        // first match is clicked.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            CheckBox row = (CheckBox) rows.getAdapter().getView(i, null, rows);
            if (row.getText().toString().equals(name)) {
                row.performClick();
                return true;
            }
        }
        // Returns false both when no row matches and when the list is still empty, so a caller's
        // waitFor can try again.
        return false;
    }

    @Test
    public void staffSearchLoadsOnlyAfterAFilterIsChosen() throws Exception {
        Intent intent = new Intent().putExtra("unitId", "1002").putExtra("name", "聚乎更二号煤矿");
        try (ActivityController<DownHoleSearchActivity> c = Robolectric.buildActivity(DownHoleSearchActivity.class, intent).setup()) {
            DownHoleSearchActivity a = c.get();
            // Idling 200 ms gives any startup load time to land, so the empty count shows that no
            // list was filled before a filter.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            assertEquals(0, ((ListView) a.findViewById(R.id.list_person)).getAdapter().getCount());
            a.findViewById(R.id.iv_filter).performClick();
            ShadowActivity.IntentForResult search = shadowOf(a).getNextStartedActivityForResult();
            // The result is built by hand rather than from the search screen, with empty strings
            // for the unused filters.
            Intent result = new Intent().putExtra("statusId", "-1").putExtra("department", "运输队").putExtra("dutyName", "")
                    .putExtra("deviceId", "").putExtra("followType", "-1").putExtra("key", "");
            // Delivered with result code 111, after which the list fills with one person.
            shadowOf(a).receiveResult(search.intent, 111, result);
            AttendanceTest.loaded(a, R.id.list_person, 1);
        }
    }
}
