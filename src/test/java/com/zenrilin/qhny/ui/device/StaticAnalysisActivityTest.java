/*
 * Opens the subsystem menu as MoreFragment would, with subsystem "1004" and unit "1001". It checks
 * the title and that the grid has seven tiles. It then clicks each of the first six tiles and
 * checks that the started intent names the expected screen and passes both ids on. No test server
 * is started, so only the recorded intents are checked and the target screens never run.
 */
package com.zenrilin.qhny.ui.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.zenrilin.qhny.R;
import com.zenrilin.qhny.ui.web.WebGKActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The subsystem menu, as MoreFragment opens it: all seven tiles, each starting its screen for the subsystem. */
@RunWith(RobolectricTestRunner.class)
public class StaticAnalysisActivityTest {

    @Test
    public void tilesStartTheirScreensWithTheSubsystem() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StaticAnalysisActivity.class);
        intent.putExtra("subSysId", "1004");
        intent.putExtra("title", "皮带运输");
        intent.putExtra("unitId", "1001");
        StaticAnalysisActivity a = Robolectric.buildActivity(StaticAnalysisActivity.class, intent).setup().get();
        // The header is the passed title with 监测 appended.
        assertEquals("皮带运输监测", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        GridView grid = a.findViewById(R.id.grid_menu);
        assertEquals(7, grid.getAdapter().getCount());

        Class<?>[] targets = {DeviceRealTimeActivity.class, DeviceRealExceptionActivity.class, WebGKActivity.class,
                DeviceRunRecordActivity.class, DeviceExceptionStatisticActivity.class, DeviceExceptionDetailActivity.class};
        // Only six targets are listed, so the seventh tile is counted above but never clicked.
        for (int i = 0; i < targets.length; i++) {
            grid.performItemClick(null, i, i);
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(targets[i].getName(), next.getComponent().getClassName());
            assertEquals("1004", next.getStringExtra("subSysId"));
            assertEquals("1001", next.getStringExtra("unitId"));
        }
    }
}
