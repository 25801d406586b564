/*
 * Robolectric tests of hazard handling for the mine user, each against a local server started and
 * logged in per test. Helpers open a list screen and wait for its two rows. They tap the first row
 * and pick an entry of the dialog it shows, or fill and submit a form and wait for it to close
 * with a success toast. The first test assigns a hazard and checks the ids sent. The second walks
 * the confirm and rectify choices, each acting on the first hazard, and checks the record form's
 * picture grid.
 */
package com.zenrilin.qhny.ui.danger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import platformserver.PlatformServer;

/** 隐患治理 for a mine user: assigning a hazard, and the confirm and rectify lists with their forms. */
@RunWith(RobolectricTestRunner.class)
public class HazardHandlingTest {
    /**
     * Set in setUp and stopped in tearDown.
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

    /**
     * Opens a list screen with the title extra and returns it only once both hazards have loaded.
     */
    private static <T extends Activity> T list(Class<T> screen) throws Exception {
        T a = Robolectric.buildActivity(screen, new Intent().putExtra("title", "隐患治理")).setup().get();
        ListView list = a.findViewById(R.id.data_list);
        assertTrue(TestServer.waitFor(() -> list.getAdapter().getCount() == 2));
        return a;
    }

    /**
     * Searches the view tree depth-first and returns the first ListView found, or null if there is
     * none.
     */
    private static ListView find(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        // The instanceof check in the condition ends the loop at once for views without children.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = find(((ViewGroup) v).getChildAt(i));
            if (l != null) {
                return l;
            }
        }
        return null;
    }

    /** Taps the first row, picks a choice of the dialog it shows, and gives the screen it starts. */
    private static Intent choose(Activity a, int which) {
        ((ListView) a.findViewById(R.id.data_list)).performItemClick(null, 0, 0);
        // The dialog's choices are a ListView inside its window, found by searching the decor
        // view; the choice index is used as both position and id.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, which, which);
        return shadowOf(a).getNextStartedActivity();
    }

    /** Starts a form, fills its fields (id, text pairs), submits it, and waits for it to close. */
    private static void submit(Intent form, Class<? extends Activity> screen, Object... fields) throws Exception {
        // Checks that the choice led to the expected form before starting it.
        assertEquals(screen.getName(), form.getComponent().getClassName());
        Activity f = Robolectric.buildActivity(screen, form).setup().get();
        // Fields come in id, text pairs, so the index steps by 2; an odd count would read past the
        // end.
        for (int i = 0; i < fields.length; i += 2) {
            ((TextView) f.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
        }
        f.findViewById(R.id.btn_confirm).performClick();
        // The form's name is the failure message, so a form that never closes is named.
        assertTrue(screen.getSimpleName(), TestServer.waitFor(f::isFinishing));
        // Every successful submit ends with this toast.
        assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void assignAHazard() throws Exception {
        DangerAppointActivity a = list(DangerAppointActivity.class);
        ((ListView) a.findViewById(R.id.data_list)).performItemClick(null, 0, 0);
        Intent toDetail = shadowOf(a).getNextStartedActivity();
        // The test reads the last entry of this list after submitting, taking it as the assignment
        // request.
        List<String> sent = TestServer.record();
        DangerAppointDetailActivity d = Robolectric.buildActivity(DangerAppointDetailActivity.class, toDetail).setup().get();
        assertEquals("隐患代码: QH-JD-003", ((TextView) d.findViewById(R.id.code)).getText().toString());
        // The detail comes pre-filled from the record, with names rather than ids.
        assertEquals("机电科", ((TextView) d.findViewById(R.id.edt_fix_unit)).getText().toString());

        // the acceptance may not come before the rectification
        ((TextView) d.findViewById(R.id.edt_check_time)).setText("2026-12-19 18:00:00");
        d.findViewById(R.id.btn_confirm).performClick();
        assertEquals("验收时间不能小于整改时间", ShadowToast.getTextOfLatestToast());
        assertFalse(d.isFinishing());
        ((TextView) d.findViewById(R.id.edt_check_time)).setText("2026-12-22 18:00:00");
        d.findViewById(R.id.btn_confirm).performClick();
        assertTrue(TestServer.waitFor(d::isFinishing));
        // the departments and people shown from the record are sent by their ids
        String assigned = sent.get(sent.size() - 1);
        // The request body is the assertion message, so a failure shows what was sent.
        assertTrue(assigned, assigned.contains("\"ReformDepartId\":\"12\"") && assigned.contains("\"AcceptStaffId\":\"101\""));
    }

    @Test
    public void confirmAndRectify() throws Exception {
        ReformConfirmActivity c = list(ReformConfirmActivity.class);
        // Choice 0 opens the confirm form, which needs no fields.
        submit(choose(c, 0), ConfirmActionActivity.class);
        // a return needs its reason
        Activity back = Robolectric.buildActivity(ApplyBackActivity.class, choose(c, 1)).setup().get();
        // Submitting with the reason left empty only shows the toast.
        back.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请填写退回原因", ShadowToast.getTextOfLatestToast());
        // With a reason filled in, the return is accepted.
        submit(choose(c, 1), ApplyBackActivity.class, R.id.edt_mark, "非本单位隐患");
        // Choice 2 opens the rectification detail, showing the person in charge.
        Activity detail = Robolectric.buildActivity(ReformDetailActivity.class, choose(c, 2)).setup().get();
        assertEquals("整改负责人: 张伟", ((TextView) detail.findViewById(R.id.reform_charger)).getText().toString());

        ReformFinishActivity r = list(ReformFinishActivity.class);
        // Choice 0 of the rectify list is the finish form, which needs a finish time.
        submit(choose(r, 0), FinishActionActivity.class, R.id.edt_finish_time, "2026-12-17 10:00:00");
        // Choice 1 asks for a delay, with a new date and a reason.
        submit(choose(r, 1), ApplyDelayActivity.class, R.id.edt_delay_time, "2026-12-30 18:00:00", R.id.edt_mark, "配件未到");

        // the record form: its fields bound, the pictures in a grid of four
        DangerRecordActivity record = Robolectric.buildActivity(DangerRecordActivity.class,
                new Intent().putExtra("title", "隐患录入")).setup().get();
        // The picture list uses a grid layout with 4 columns.
        assertEquals(4, ((GridLayoutManager) ((RecyclerView) record.findViewById(R.id.rv_result_picture)).getLayoutManager()).getSpanCount());
    }
}
