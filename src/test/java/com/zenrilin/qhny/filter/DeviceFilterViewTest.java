/*
 * Drives a DeviceFilterView built on the application context with no attribute set, through its
 * parameter, status and time panels, and checks what its two listeners report. setUp routes both
 * listeners into one shared list: a status report is added as code:status and a time report as
 * start~end. Each test can therefore assert the order of everything reported. Each test calls show
 * with a panel position before it touches that panel's widgets.
 */
package com.zenrilin.qhny.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.zenrilin.qhny.R;
import com.zenrilin.qhny.filter.model.FilterEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The choices of the device screens' filter bar: parameter search, status and time range. */
@RunWith(RobolectricTestRunner.class)
public class DeviceFilterViewTest {
    private DeviceFilterView view;
    private final List<String> reported = new ArrayList<>();

    @Before
    public void setUp() {
        view = new DeviceFilterView(RuntimeEnvironment.getApplication(), null);
        view.setOnItemStatusClickListener((code, status) -> reported.add(code + ":" + status));
        view.setOnItemTimeClickListener((start, end) -> reported.add(start + "~" + end));
    }

    @Test
    public void parameterSearchNarrowsByLabelAndEmptyTextRestoresAll() {
        List<FilterEntity> all = Arrays.asList(new FilterEntity("全部参数", "-1"),
                new FilterEntity("(1号主运皮带)电机电流", "902"), new FilterEntity("(1号主通风机)负压", "906"));
        view.setParameterData(new ArrayList<>(all), new ArrayList<>(all));
        view.show(DeviceFilterView.POSITION_PARAMETER);
        ListView list = view.findViewById(R.id.lv_parameter);
        view.edit_search_parameter.setText("皮带");
        // Typing filters by label: only one of the three entries contains the typed text, and its
        // value is 902.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("902", ((FilterEntity) list.getAdapter().getItem(0)).getValue());
        view.edit_search_parameter.setText("");
        // Clearing the text restores all three entries, including the first catch-all entry.
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void statusReportsTheSearchTextAsOneAndTheExceptionBoxAsTwo() {
        view.show(DeviceFilterView.POSITION_STATUS);
        view.edit_search.setText("皮带");
        view.tv_search.performClick();
        // The panel is reopened before the box is ticked, so both reports land in the list. The
        // last assertion expects the panel closed once the checkbox has reported.
        view.show(DeviceFilterView.POSITION_STATUS);
        view.cb_exception.setChecked(true);
        assertEquals(Arrays.asList("1:皮带", "2:true"), reported);
        assertFalse(view.isShowing());
    }

    @Test
    public void timeRangeNeedsBothEndsAndCancelReportsNothing() {
        view.show(DeviceFilterView.POSITION_TIME);
        view.setTime("", "2026-12-17 10:00:00");
        // An empty start time blocks confirm: a toast asks for the start time, the panel stays
        // open and nothing is reported.
        view.btn_confirm.performClick();
        assertEquals("请选择开始时间", ShadowToast.getTextOfLatestToast());
        assertTrue(view.isShowing());
        view.setTime("2026-12-01 00:00:00", "2026-12-17 10:00:00");
        view.btn_confirm.performClick();
        assertEquals(Arrays.asList("2026-12-01 00:00:00~2026-12-17 10:00:00"), reported);
        view.show(DeviceFilterView.POSITION_TIME);
        // Cancel clears the start field without reporting, so the list still holds only the one
        // confirmed range.
        view.btn_cancel.performClick();
        assertEquals("", view.edt_start_time.getText().toString());
        assertEquals(1, reported.size());
    }
}
