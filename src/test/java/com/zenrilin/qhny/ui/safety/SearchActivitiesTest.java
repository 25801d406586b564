/*
 * Exercises the three filter screens without a server. Each screen is built with the extras its
 * caller passes, its first widgets are checked against them, and a confirm click is read back
 * through the result code and result intent that Robolectric records. The time search answers with
 * code 101 and the other two with 111, so a caller matching on the code must use these values. The
 * real-time filter also opens TypeListActivity, and its answer is fed back with receiveResult as
 * if that screen had finished.
 */
package com.zenrilin.qhny.ui.safety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrilin.qhny.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The filter screens: what they show from their extras and what they hand back. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivitiesTest {

    @Test
    public void timeSearchReturnsRangeAdjustAndTheOneStatusChosen() {
        // as FaultDetailListActivity starts it (type "2": the status group is shown)
        Intent intent = new Intent().putExtra("startTime", "2026-12-01 00:00").putExtra("endTime", "2026-12-17 00:00")
                .putExtra("type", "2").putExtra("statusId", "-1").putExtra("isAdjust", true);
        try (ActivityController<TimeSearchActivity> c = Robolectric.buildActivity(TimeSearchActivity.class, intent).setup()) {
            TimeSearchActivity a = c.get();
            assertEquals(View.VISIBLE, a.findViewById(R.id.ll_exception).getVisibility());
            assertTrue(((CheckBox) a.findViewById(R.id.cb_all)).isChecked());
            assertEquals("2026-12-01 00:00", ((EditText) a.findViewById(R.id.tv_start_time)).getText().toString());
            // the boxes act as one choice
            a.findViewById(R.id.cb_power_off).performClick();
            assertFalse(((CheckBox) a.findViewById(R.id.cb_all)).isChecked());
            // isAdjust came in true, so a single click turns it off and the result carries false.
            a.findViewById(R.id.cb_adjust).performClick();
            a.findViewById(R.id.btn_confirm).performClick();
            Intent result = shadowOf(a).getResultIntent();
            assertEquals(101, shadowOf(a).getResultCode());
            assertEquals("4", result.getStringExtra("statusId"));
            assertFalse(result.getBooleanExtra("isAdjust", true));
            // The times were not edited, so they come back exactly as passed in.
            assertEquals("2026-12-01 00:00", result.getStringExtra("startTime"));
            assertEquals("2026-12-17 00:00", result.getStringExtra("endTime"));
        }
        // type "1" (FaultStatisticActivity) hides the status group
        intent.putExtra("type", "1");
        try (ActivityController<TimeSearchActivity> c = Robolectric.buildActivity(TimeSearchActivity.class, intent).setup()) {
            assertEquals(View.GONE, c.get().findViewById(R.id.ll_exception).getVisibility());
        }
    }

    @Test
    public void exceptionSearchReturnsTheRange() {
        // as DeviceExceptionStatisticActivity starts it
        Intent intent = new Intent().putExtra("beginDate", "2026-12-01 00:00:00").putExtra("endDate", "2026-12-17 08:00:00");
        try (ActivityController<ExceptionSearchActivity> c = Robolectric.buildActivity(ExceptionSearchActivity.class, intent).setup()) {
            ExceptionSearchActivity a = c.get();
            assertEquals("2026-12-17 08:00:00", ((EditText) a.findViewById(R.id.edit_end_date)).getText().toString());
            a.findViewById(R.id.btn_confirm).performClick();
            assertEquals(111, shadowOf(a).getResultCode());
            assertEquals("2026-12-01 00:00:00", shadowOf(a).getResultIntent().getStringExtra("beginDate"));
            assertEquals("2026-12-17 08:00:00", shadowOf(a).getResultIntent().getStringExtra("endDate"));
        }
    }

    @Test
    public void realTimeFilterPicksATypeAndReturnsTheFilter() {
        // as RealTimeExceptionActivity starts it
        Intent intent = new Intent().putExtra("typeId", "-1").putExtra("typeName", "").putExtra("statusId", "3").putExtra("key", "");
        try (ActivityController<SSSearchActivity> c = Robolectric.buildActivity(SSSearchActivity.class, intent).setup()) {
            SSSearchActivity a = c.get();
            assertEquals("所有类型", ((TextView) a.findViewById(R.id.tv_point_type)).getText().toString());
            assertTrue(((CheckBox) a.findViewById(R.id.cb_alarm)).isChecked());

            a.findViewById(R.id.rl_point_type).performClick();
            // getNextStartedActivityForResult returns the request so that receiveResult can answer
            // that same intent.
            Intent type = shadowOf(a).getNextStartedActivityForResult().intent;
            assertEquals(TypeListActivity.class.getName(), type.getComponent().getClassName());
            // Code 101 with "value" and "name" is what TypeListActivity itself returns, as
            // TypeListActivityTest checks, so the filter gets the answer it would really receive.
            shadowOf(a).receiveResult(type, 101, new Intent().putExtra("value", "1010").putExtra("name", "甲烷"));
            assertEquals("甲烷", ((TextView) a.findViewById(R.id.tv_point_type)).getText().toString());

            ((EditText) a.findViewById(R.id.edit_search)).setText("上隅角");
            a.findViewById(R.id.btn_confirm).performClick();
            Intent result = shadowOf(a).getResultIntent();
            assertEquals(111, shadowOf(a).getResultCode());
            assertEquals("1010", result.getStringExtra("typeId"));
            assertEquals("甲烷", result.getStringExtra("typeName"));
            assertEquals("3", result.getStringExtra("statusId"));
            // The search text is passed through as "key", alongside the chosen type's id and name.
            assertEquals("上隅角", result.getStringExtra("key"));

            // unticking the chosen status asks for every status
            a.findViewById(R.id.cb_alarm).performClick();
            a.findViewById(R.id.btn_confirm).performClick();
            assertEquals("-1", shadowOf(a).getResultIntent().getStringExtra("statusId"));
        }
    }
}
