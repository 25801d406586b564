/*
 * Drives the attendance screens under Robolectric against a PlatformServer that each test starts
 * and logs into as the region user, then stops. The static helpers loaded, text and row are
 * package-visible, and the other staff tests reuse them. Each test builds an activity, waits for
 * its list to fill, and checks row texts produced by the adapter. It then clicks rows or links and
 * inspects the Intent that Robolectric records as the next started activity. Search screens are
 * built from the captured Intent, and their result is fed back with receiveResult before the list
 * is awaited again.
 */
package com.zenrilin.qhny.ui.staff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrilin.qhny.R;
import com.zenrilin.qhny.TestServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import platformserver.PlatformServer;

/**
 * Attendance: today's totals of every unit, the per-day statistics of one unit with their date
 * filter, and the attendance records with their filter.
 */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {
    /**
     * Created in setUp and passed to TestServer.stop in tearDown, so every test gets its own
     * running server.
     */
    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // Login happens in setUp, before any test builds an activity.
        TestServer.login(TestServer.REGION_USER, TestServer.REGION_PASSWORD);
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    /** Waits until the list holds the given number of rows and is laid out. */
    static ListView loaded(android.app.Activity a, int listId, int rows) throws Exception {
        ListView list = a.findViewById(listId);
        // The condition idles the main looper for 50 ms on each evaluation so that posted
        // callbacks and layout can run. It holds only when the adapter has exactly rows items and
        // the ListView has laid out at least one child. The child check matters to callers that
        // read list.getChildAt. The assert fails the test if TestServer.waitFor reports false.
        assertTrue(TestServer.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return list.getAdapter().getCount() == rows && list.getChildCount() > 0;
        }));
        return list;
    }

    /** The text of a TextView of a row or a screen. */
    static String text(android.view.View v, int id) {
        // The cast means a missing id ends in a NullPointerException on getText, and a view that
        // is not a TextView ends in a ClassCastException.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String text(android.app.Activity a, int id) {
        // Looks the id up from the window's decor view, so any view in the whole window can be
        // found.
        return text(a.getWindow().getDecorView(), id);
    }

    /** The row view the adapter makes for position i, as the list would show it when scrolled there. */
    static android.view.View row(ListView list, int i) {
        // Passing null as convertView makes the adapter inflate a fresh row, so positions not
        // currently laid out can still be checked; the row is not attached to the list.
        return list.getAdapter().getView(i, null, list);
    }

    @Test
    public void allDutyListsEveryUnitAndOpensItsDays() throws Exception {
        // HomeFragment starts it with no extras
        try (ActivityController<AllDutyOfDayActivity> c = Robolectric.buildActivity(AllDutyOfDayActivity.class).setup()) {
            AllDutyOfDayActivity a = c.get();
            ListView list = loaded(a, R.id.list_position, 3);
            // Row 0's totals are read from a freshly built row view, not from the on-screen child.
            assertEquals("出勤人次: 6", text(row(list, 0), R.id.tv_total));
            assertEquals("平均时长: 7时15分0秒", text(row(list, 0), R.id.tv_time));

            // A click on the second row must start the day view with that unit's id and a title
            // made of the unit name plus a suffix.
            shadowOf(list).performItemClick(1);
            Intent days = shadowOf(a).getNextStartedActivity();
            assertEquals(DutyOfDayActivity.class.getName(), days.getComponent().getClassName());
            assertEquals("1002", days.getStringExtra("unitId"));
            assertEquals("聚乎更二号煤矿当日出勤", days.getStringExtra("title"));

            // The detail link of the third row is its own click target, separate from the row
            // click, and leads to the location screen with that unit's id.
            row(list, 2).findViewById(R.id.tv_detail).performClick();
            Intent location = shadowOf(a).getNextStartedActivity();
            assertEquals(LocationActivity.class.getName(), location.getComponent().getClassName());
            assertEquals("1003", location.getStringExtra("unitId"));
        }
    }

    @Test
    public void dutyOfDayTakesTheSearchedRangeAndOpensTheRecords() throws Exception {
        // The extras match what the unit row click sends, as checked in the test above.
        Intent intent = new Intent().putExtra("unitId", "1001").putExtra("title", "江仓一号煤矿当日出勤");
        try (ActivityController<DutyOfDayActivity> c = Robolectric.buildActivity(DutyOfDayActivity.class, intent).setup()) {
            DutyOfDayActivity a = c.get();
            ListView list = loaded(a, R.id.list_position, 3);
            assertEquals("2026-12-17", text(row(list, 0), R.id.tv_time));
            // A day without an average duration shows a dash in place of the time.
            assertEquals("平均时长: —", text(row(list, 2), R.id.tv_average_time));

            a.findViewById(R.id.iv_filter).performClick();
            // receiveResult below matches the delivered result to this request through the same
            // Intent object.
            ShadowActivity.IntentForResult search = shadowOf(a).getNextStartedActivityForResult();
            assertEquals(DutySearchActivity.class.getName(), search.intent.getComponent().getClassName());
            assertEquals(151, search.requestCode);
            // the search screen gives back the range it was given, as is
            try (ActivityController<DutySearchActivity> s = Robolectric.buildActivity(DutySearchActivity.class, search.intent).setup()) {
                // The start field comes prefilled with the beginDate extra the day view sent.
                assertEquals(search.intent.getStringExtra("beginDate"), ((EditText) s.get().findViewById(R.id.edt_start_time)).getText().toString());
                s.get().findViewById(R.id.btn_confirm).performClick();
                // Confirming without edits sets result code 121. The returned Intent then gets an
                // earlier beginDate before it is delivered, so the day view receives a changed
                // range.
                assertEquals(121, shadowOf(s.get()).getResultCode());
                Intent range = shadowOf(s.get()).getResultIntent().putExtra("beginDate", "2026-12-15 00:00");
                shadowOf(a).receiveResult(search.intent, 121, range);
            }
            // After the new range arrives, the list is awaited again at three rows.
            loaded(a, R.id.list_position, 3);

            // The second row's detail link opens the records list, passing the unit name under the
            // key name rather than title.
            row(list, 1).findViewById(R.id.tv_detail).performClick();
            Intent records = shadowOf(a).getNextStartedActivity();
            assertEquals(DutyDetailListActivity.class.getName(), records.getComponent().getClassName());
            assertEquals("1001", records.getStringExtra("unitId"));
            assertEquals("江仓一号煤矿", records.getStringExtra("name"));
        }
    }

    @Test
    public void dutyRecordsOpenTheTrackFromDownToUpTime() throws Exception {
        // These extras are the ones the day view's record link sends.
        Intent intent = new Intent().putExtra("unitId", "1002").putExtra("name", "聚乎更二号煤矿");
        try (ActivityController<DutyDetailListActivity> c = Robolectric.buildActivity(DutyDetailListActivity.class, intent).setup()) {
            DutyDetailListActivity a = c.get();
            ListView list = loaded(a, R.id.list_person, 3);
            assertEquals("出勤时长: 8时47分0秒", text(row(list, 1), R.id.tv_time_long));
            // The third record is flagged as overtime.
            assertEquals("超时", text(row(list, 2), R.id.tv_status));

            // The track link passes the staff id together with the record's down and pass times.
            row(list, 2).findViewById(R.id.tv_detail).performClick();
            Intent trail = shadowOf(a).getNextStartedActivity();
            assertEquals(TrailActivity.class.getName(), trail.getComponent().getClassName());
            assertEquals("10023", trail.getStringExtra("staffId"));
            assertEquals("2026-12-15 20:40:00", trail.getStringExtra("downTime"));
            assertEquals("2026-12-16 07:00:00", trail.getStringExtra("passTime"));

            // A plain row click opens the staff profile instead of the track.
            shadowOf(list).performItemClick(0);
            assertEquals(StaffDetailActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void dutyRecordSearchReturnsTheTypedBoundsAndKeyword() throws Exception {
        Intent intent = new Intent().putExtra("unitId", "1001").putExtra("name", "江仓一号煤矿");
        try (ActivityController<DutyDetailListActivity> c = Robolectric.buildActivity(DutyDetailListActivity.class, intent).setup()) {
            DutyDetailListActivity a = c.get();
            // This unit has six records before any filter.
            loaded(a, R.id.list_person, 6);
            a.findViewById(R.id.iv_filter).performClick();
            ShadowActivity.IntentForResult search = shadowOf(a).getNextStartedActivityForResult();
            assertEquals(152, search.requestCode);
            try (ActivityController<DutyDetailSearchActivity> s = Robolectric.buildActivity(DutyDetailSearchActivity.class, search.intent).setup()) {
                DutyDetailSearchActivity f = s.get();
                ((EditText) f.findViewById(R.id.edit_long_start)).setText("480");
                ((EditText) f.findViewById(R.id.edit_long_end)).setText("600");
                ((EditText) f.findViewById(R.id.edit_search)).setText("张");
                // The two duration bounds and the keyword are typed as plain text. On confirm they
                // come back as strings under beginTime, endTime and key, with result code 111.
                f.findViewById(R.id.btn_confirm).performClick();
                assertEquals(111, shadowOf(f).getResultCode());
                Intent result = shadowOf(f).getResultIntent();
                assertEquals("480", result.getStringExtra("beginTime"));
                assertEquals("600", result.getStringExtra("endTime"));
                assertEquals("张", result.getStringExtra("key"));
                shadowOf(a).receiveResult(search.intent, 111, result);
            }
            // After delivery the list again holds six rows, so this filter leaves the count
            // unchanged.
            loaded(a, R.id.list_person, 6);
        }
    }
}
