/*
 * Tests the employee screens against a per-test PlatformServer that setUp logs into as the region
 * user. The screens are the unit list with staff figures, one unit's staff list with the profile
 * it opens, and the search screen whose result narrows the list. Row checks reuse AttendanceTest's
 * loaded, text and row helpers. Popup choices reuse UndergroundStaffTest.pick, polled through
 * TestServer.waitFor until the popup's list has loaded.
 */
package com.zenrilin.qhny.ui.staff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import platformserver.PlatformServer;

/**
 * Employees: the units with their staff numbers, the staff of one unit with their filter, and the
 * employee profile.
 */
@RunWith(RobolectricTestRunner.class)
public class EmployeeTest {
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
    public void unitsOpenTheirEmployees() throws Exception {
        try (ActivityController<EmployeeActivity> c = Robolectric.buildActivity(EmployeeActivity.class).setup()) {
            EmployeeActivity a = c.get();
            // Three units are expected, each row showing its staff count and average age.
            ListView list = AttendanceTest.loaded(a, R.id.list_position, 3);
            assertEquals("从业人员: 356", AttendanceTest.text(AttendanceTest.row(list, 0), R.id.tv_worker));
            assertEquals("平均年龄: 38", AttendanceTest.text(AttendanceTest.row(list, 1), R.id.tv_team));
            // Clicking the third unit opens its staff list with unitId and name extras.
            shadowOf(list).performItemClick(2);
            Intent staff = shadowOf(a).getNextStartedActivity();
            assertEquals(EmployeeListActivity.class.getName(), staff.getComponent().getClassName());
            assertEquals("1003", staff.getStringExtra("unitId"));
            assertEquals("大通北川煤矿", staff.getStringExtra("name"));

            // a picked town (the picker's first, 城东区) that no unit is named after empties the list
            a.findViewById(R.id.iv_filter).performClick();
            // The filter opens a dialog with no reference held by the test, so its confirm button
            // is found by its visible text.
            ArrayList<View> confirm = new ArrayList<>();
            ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(confirm, "确定", View.FIND_VIEWS_WITH_TEXT);
            confirm.get(0).performClick();
            // The count is read right after the click, with no wait.
            assertEquals(0, list.getAdapter().getCount());
        }
    }

    @Test
    public void employeesOfAUnitOpenTheirProfile() throws Exception {
        Intent intent = new Intent().putExtra("unitId", "1002").putExtra("name", "聚乎更二号煤矿");
        try (ActivityController<EmployeeListActivity> c = Robolectric.buildActivity(EmployeeListActivity.class, intent).setup()) {
            EmployeeListActivity a = c.get();
            // The second unit has three employees, and the screen title joins the unit name with a
            // fixed suffix.
            ListView list = AttendanceTest.loaded(a, R.id.list_person, 3);
            assertEquals("聚乎更二号煤矿从业人员", AttendanceTest.text(a, R.id.tv_title));
            assertEquals("工种: 绞车司机", AttendanceTest.text(AttendanceTest.row(list, 2), R.id.tv_work_type));
            // The profile screen is built from the exact Intent the row click started, so it reads
            // the extras the list sent.
            shadowOf(list).performItemClick(2);
            Intent profile = shadowOf(a).getNextStartedActivity();
            assertEquals(EmployeeDetailActivity.class.getName(), profile.getComponent().getClassName());
            try (ActivityController<EmployeeDetailActivity> d = Robolectric.buildActivity(EmployeeDetailActivity.class, profile).setup()) {
                assertEquals("郑浩", AttendanceTest.text(d.get(), R.id.tv_name));
                assertEquals("司机", AttendanceTest.text(d.get(), R.id.tv_duty));
                assertEquals("运输队", AttendanceTest.text(d.get(), R.id.tv_department));
            }
        }
    }

    @Test
    public void searchReturnsThePickedDutyAndEducation() throws Exception {
        Intent intent = new Intent().putExtra("unitId", "1001").putExtra("name", "江仓一号煤矿");
        try (ActivityController<EmployeeListActivity> c = Robolectric.buildActivity(EmployeeListActivity.class, intent).setup()) {
            EmployeeListActivity a = c.get();
            // Six employees before filtering.
            AttendanceTest.loaded(a, R.id.list_person, 6);
            a.findViewById(R.id.iv_filter).performClick();
            ShadowActivity.IntentForResult search = shadowOf(a).getNextStartedActivityForResult();
            assertEquals(130, search.requestCode);
            try (ActivityController<EmployeeSearchActivity> s = Robolectric.buildActivity(EmployeeSearchActivity.class, search.intent).setup()) {
                EmployeeSearchActivity f = s.get();
                // pick returns false until the popup list has rows, so waitFor retries it; the
                // duty and the education are each chosen from their own popup.
                assertTrue(TestServer.waitFor(() -> UndergroundStaffTest.pick(f, R.id.edit_position, "瓦检员")));
                assertTrue(TestServer.waitFor(() -> UndergroundStaffTest.pick(f, R.id.edit_education, "中专")));
                ((EditText) f.findViewById(R.id.edit_search)).setText("赵");
                f.findViewById(R.id.btn_confirm).performClick();
                assertEquals(121, shadowOf(f).getResultCode());
                Intent result = shadowOf(f).getResultIntent();
                assertEquals("瓦检员", result.getStringExtra("dutyName"));
                // Education comes back as an id, while the duty comes back by its name.
                assertEquals("3", result.getStringExtra("educationId"));
                assertEquals("赵", result.getStringExtra("key"));
                shadowOf(a).receiveResult(search.intent, 121, result);
            }
            // With all three filters applied, one employee remains.
            ListView list = AttendanceTest.loaded(a, R.id.list_person, 1);
            assertEquals("赵磊", AttendanceTest.text(AttendanceTest.row(list, 0), R.id.tv_name));
        }
    }
}
