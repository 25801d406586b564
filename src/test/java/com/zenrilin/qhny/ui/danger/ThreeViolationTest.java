/*
 * Drives the violation screens under Robolectric against a test server, logged in as the region
 * user. The list is started the way the home tab starts it and shows all units' rows. The filter
 * screen is built from the intent the list started, picks are made from its popup lists, and its
 * result intent is checked. That result is not fed back into the list. Two rows then each open a
 * detail, which gets the row's JSON as "content" and loads the full record.
 */
package com.zenrilin.qhny.ui.danger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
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
import org.robolectric.RuntimeEnvironment;

import platformserver.PlatformServer;

/** 三违查询: the list as the home tab opens it, its filter round trip, and the detail a row opens. */
@RunWith(RobolectricTestRunner.class)
public class ThreeViolationTest {
    /**
     * Kept from setUp so tearDown stops the same server this test started.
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

    /** Picks an entry of the list that a filter field opened. */
    private static void pick(int index) {
        // The picker list is found in the latest popup window that the application's shadow
        // recorded, so the field's click must have just opened it.
        ListView choices = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list_view);
        // getView builds a fresh entry whose own click listener makes the pick; the list's item
        // listener is not used.
        choices.getAdapter().getView(index, null, choices).performClick();
    }

    @Test
    public void listFilterAndDetail() throws Exception {
        Intent start = new Intent().putExtra("title", "三违管理").putExtra("unitId", "-1");
        // setClassName changes the same Intent object and returns it, so the start intent carries
        // this screen as its component.
        ActivityController<ThreeViolationSearchActivity> c = Robolectric.buildActivity(ThreeViolationSearchActivity.class,
                start.setClassName("com.zenrilin.qhny", ThreeViolationSearchActivity.class.getName())).setup();
        ThreeViolationSearchActivity a = c.get();
        ListView list = a.findViewById(R.id.data_list);
        // "-1" lists every unit's violations, which gives four rows.
        assertTrue(TestServer.waitFor(() -> list.getAdapter().getCount() == 4));
        // The title comes from the "title" extra.
        assertEquals("三违管理", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());

        // the filter gets the current state and hands it back, with the department, as result 101
        a.findViewById(R.id.iv_filter).performClick();
        ShadowActivity sa = shadowOf(a);
        Intent toFilter = sa.getNextStartedActivity();
        assertEquals(ThreeFilterActivity.class.getName(), toFilter.getComponent().getClassName());
        ThreeFilterActivity f = Robolectric.buildActivity(ThreeFilterActivity.class, toFilter).setup().get();
        // The start date field is filled from the "checkStart" extra the list passed.
        assertEquals(toFilter.getStringExtra("checkStart"), ((TextView) f.findViewById(R.id.edit_start_date)).getText().toString());
        // a pick from a list sets the filter; a unit pick also resets the department to all
        f.findViewById(R.id.edit_type).performClick();
        // Entry 1 of the type list is the type with id "10".
        pick(1);
        f.findViewById(R.id.edit_unit).performClick();
        // Entry 1 of the unit list gives unit "63022801" and resets the department.
        pick(1);
        f.findViewById(R.id.btn_confirm).performClick();
        // The filter ends with result code 101.
        assertEquals(101, shadowOf(f).getResultCode());
        Intent back = shadowOf(f).getResultIntent();
        assertEquals("63022801", back.getStringExtra("unitId"));
        assertEquals("10", back.getStringExtra("violationId"));
        assertEquals("违章作业", back.getStringExtra("violationName"));
        // The measure was never picked, so it comes back as "0".
        assertEquals("0", back.getStringExtra("measureId"));
        // "-1" is the department reset caused by the unit pick.
        assertEquals("-1", back.getStringExtra("departId"));

        // a row opens the detail with the row as content; the detail fetches the record
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent toDetail = sa.getNextStartedActivity();
        assertEquals(ThreeViolationDetailActivity.class.getName(), toDetail.getComponent().getClassName());
        // The content extra is the row's JSON, parsed with fastjson to check the row's Id.
        assertEquals("tv1", JSONObject.parseObject(toDetail.getStringExtra("content")).getString("Id"));
        ThreeViolationDetailActivity d = Robolectric.buildActivity(ThreeViolationDetailActivity.class, toDetail).setup().get();
        TextView person = d.findViewById(R.id.tv_violate_person);
        // The person line is empty until the detail's own fetch returns.
        assertTrue(TestServer.waitFor(() -> person.getText().length() > 0));
        assertEquals("三违人员: 张伟", person.getText().toString());
        assertEquals("扣分: 2分", ((TextView) d.findViewById(R.id.tv_deduct_points)).getText().toString());
        // Deduction and fine are read without another wait, as the same record fills them.
        assertEquals("罚款: 200元", ((TextView) d.findViewById(R.id.tv_fine)).getText().toString());
        // another row opens its own record
        list.performItemClick(list.getChildAt(1), 1, 1);
        // The filter and first detail intents were already taken from the list's queue, so this is
        // the second row's detail.
        ThreeViolationDetailActivity d2 = Robolectric.buildActivity(ThreeViolationDetailActivity.class, sa.getNextStartedActivity()).setup().get();
        TextView person2 = d2.findViewById(R.id.tv_violate_person);
        assertTrue(TestServer.waitFor(() -> person2.getText().length() > 0));
        assertEquals("三违人员: 刘强", person2.getText().toString());
    }
}
