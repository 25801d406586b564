/*
 * Tests the track screens against a PlatformServer that each test starts and logs into as the
 * region user. These are one person's stations since going down, the staff profile fetched for a
 * person, and the unit's track history. The history screen shows nothing until a person is chosen.
 * Choosing goes through two result round-trips: the history screen opens the search screen, and
 * that opens the staff chooser. Each result is delivered back with receiveResult before the next
 * step.
 */
package com.zenrilin.qhny.ui.staff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowToast;

import platformserver.PlatformServer;

/**
 * Tracks: one person's stations since going down, the unit's track history searched by person,
 * and the staff profile the lists open.
 */
@RunWith(RobolectricTestRunner.class)
public class TrailTest {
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
    public void trackOfOnePersonListsTheStationsPassed() throws Exception {
        // as the staff lists' track link starts it
        Intent intent = new Intent().putExtra("staffId", "10011").putExtra("unitId", "1001")
                .putExtra("downTime", "2026-12-17 07:40:00").putExtra("passTime", "2026-12-17 09:12:00").putExtra("staffName", "张伟");
        try (ActivityController<TrailActivity> c = Robolectric.buildActivity(TrailActivity.class, intent).setup()) {
            TrailActivity a = c.get();
            // Four stations are expected for this period.
            ListView list = AttendanceTest.loaded(a, R.id.list_trail, 4);
            assertEquals("张伟轨迹明细", AttendanceTest.text(a, R.id.tv_title));
            // The station code is shown in parentheses before the station name.
            assertEquals("(R004)1102综采工作面", AttendanceTest.text(AttendanceTest.row(list, 3), R.id.tv_position));
            // The first row's time equals the downTime extra.
            assertEquals("经过时间: 2026-12-17 07:40:00", AttendanceTest.text(AttendanceTest.row(list, 0), R.id.tv_time));
            // the hidden filter hands the person's name on under the key the search screen reads
            a.findViewById(R.id.iv_filter).performClick();
            Intent search = shadowOf(a).getNextStartedActivity();
            assertEquals("", search.getStringExtra("name"));
            assertNull(search.getStringExtra("dutyName"));
        }
    }

    @Test
    public void profileIsFetchedForTheTappedPerson() throws Exception {
        // The staff extra is a JSON object holding only id, unit and name.
        Intent intent = new Intent().putExtra("staff", "{\"StaffId\":10013,\"UnitId\":1001,\"StaffName\":\"陈静\"}");
        try (ActivityController<StaffDetailActivity> c = Robolectric.buildActivity(StaffDetailActivity.class, intent).setup()) {
            StaffDetailActivity a = c.get();
            TextView name = a.findViewById(R.id.tv_name);
            // The wait's result is not asserted; if the name never arrives, the assert below fails
            // instead.
            TestServer.waitFor(() -> name.getText().length() > 0);
            assertEquals("陈静", name.getText().toString());
            // Card number, department and sex are absent from the extra, so they come from the
            // fetched profile.
            assertEquals("K0013", AttendanceTest.text(a, R.id.tv_card_number));
            assertEquals("掘进二队", AttendanceTest.text(a, R.id.tv_department));
            assertEquals("女", AttendanceTest.text(a, R.id.tv_sex));
        }
    }

    @Test
    public void historyIsSearchedByAChosenPerson() throws Exception {
        // LocationFragment starts it with the unit only; nothing is fetched until a search
        Intent intent = new Intent().putExtra("unitId", "1001");
        try (ActivityController<TrailHistoryActivity> c = Robolectric.buildActivity(TrailHistoryActivity.class, intent).setup()) {
            TrailHistoryActivity a = c.get();
            // Tapping the no-data view opens the search screen for a result.
            a.findViewById(R.id.tv_no_data).performClick();
            ShadowActivity.IntentForResult search = shadowOf(a).getNextStartedActivityForResult();
            assertEquals(TrailSearchActivity.class.getName(), search.intent.getComponent().getClassName());
            try (ActivityController<TrailSearchActivity> s = Robolectric.buildActivity(TrailSearchActivity.class, search.intent).setup()) {
                TrailSearchActivity f = s.get();
                f.findViewById(R.id.btn_confirm).performClick();
                // Confirming before any person is chosen shows this toast.
                assertEquals("请选择人员", ShadowToast.getTextOfLatestToast());

                // Tapping the person field starts the staff chooser for a result with request code
                // 160.
                f.findViewById(R.id.edit_person).performClick();
                ShadowActivity.IntentForResult choose = shadowOf(f).getNextStartedActivityForResult();
                assertEquals(160, choose.requestCode);
                try (ActivityController<ChooseStaffActivity> p = Robolectric.buildActivity(ChooseStaffActivity.class, choose.intent).setup()) {
                    ListView staff = AttendanceTest.loaded(p.get(), R.id.list_view, 6);
                    // Each chooser row is a CheckBox whose text is a person's name; clicking it
                    // sets result code 122.
                    CheckBox row = (CheckBox) AttendanceTest.row(staff, 2);
                    assertEquals("陈静", row.getText().toString());
                    row.performClick();
                    assertEquals(122, shadowOf(p.get()).getResultCode());
                    // The chooser's result is delivered to the search screen, which fills the
                    // person field with the name.
                    shadowOf(f).receiveResult(choose.intent, 122, shadowOf(p.get()).getResultIntent());
                }
                assertEquals("陈静", ((EditText) f.findViewById(R.id.edit_person)).getText().toString());
                f.findViewById(R.id.btn_confirm).performClick();
                assertEquals(121, shadowOf(f).getResultCode());
                // The confirmed result carries the chosen person's id, with result code 121.
                assertEquals("10013", shadowOf(f).getResultIntent().getStringExtra("staffId"));
                shadowOf(a).receiveResult(search.intent, 121, shadowOf(f).getResultIntent());
            }
            // Three track entries are expected for the chosen person.
            ListView list = AttendanceTest.loaded(a, R.id.list_trail, 3);
            assertEquals("陈静", AttendanceTest.text(AttendanceTest.row(list, 0), R.id.tv_name));
        }
    }
}
