/*
 * Opens a statistics screen for one subsystem, waits for its single first-page row, and opens the
 * period picker. It then fires a load-more and feeds a new period back as the picker's result.
 * Finally it checks that the list again holds exactly one row. Both tests share the helper and
 * differ only in the screen class and the subsystem id, so a change to either activity's reload
 * path shows up here.
 */
package com.zenrilin.qhny.ui.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.zenrilin.qhny.R;
import com.zenrilin.qhny.TestServer;
import com.zenrilin.qhny.ui.safety.ExceptionSearchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import platformserver.PlatformServer;

/** The exception statistics of a subsystem and of the power system: the period picked on ExceptionSearchActivity reloads from page 1. */
@RunWith(RobolectricTestRunner.class)
public class ExceptionStatisticTest {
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
     * The screen reads title, subSysId and unitId from its starting intent; faults is the text
     * expected in the first row's fault count field.
     */
    private static void newPeriodAfterLoadMore(Class<? extends Activity> screen, String subSysId, String faults) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("title", "异常统计");
        intent.putExtra("subSysId", subSysId);
        intent.putExtra("unitId", "1001");
        Activity a = Robolectric.buildActivity(screen, intent).setup().get();
        ListView list = a.findViewById(R.id.list_record);
        assertTrue(TestServer.waitFor(() -> list.getAdapter().getCount() == 1));
        assertEquals(faults, ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_fault)).getText().toString());

        // Robolectric only records the intent the filter icon starts and does not run the search
        // screen, so the test answers that intent itself further down.
        a.findViewById(R.id.iv_filter).performClick();
        Intent search = shadowOf(a).getNextStartedActivity();
        assertEquals(ExceptionSearchActivity.class.getName(), search.getComponent().getClassName());

        // a load-more asks for page 2 (nothing more here), then a new period comes back
        SmartRefreshLayout refresh = a.findViewById(R.id.refreshLayout);
        // The layout keeps its load-more listener in a private field, so the test reads it by
        // reflection and calls it directly instead of simulating a drag; if the library renames
        // the field, this throws NoSuchFieldException.
        Field f = SmartRefreshLayout.class.getDeclaredField("onLoadMoreListener");
        f.setAccessible(true);
        ((OnLoadMoreListener) f.get(refresh)).onLoadMore(refresh);
        TestServer.waitFor(() -> true);
        // Holding the old first item lets the wait below tell a reloaded list from the old one by
        // object identity.
        Object first = list.getAdapter().getItem(0);
        Intent period = new Intent().putExtra("beginDate", "2026-12-01 00:00:00").putExtra("endDate", "2026-12-17 00:00:00");
        shadowOf(a).receiveResult(search, 111, period);
        // The wait ends once the list is emptied or its first item is a new object, which means
        // the new period has been applied. The count of one then shows that page 1 was loaded,
        // since page 2 holds nothing here.
        assertTrue(TestServer.waitFor(() -> list.getAdapter().getCount() == 0 || list.getAdapter().getItem(0) != first));
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void subsystemStatisticsReloadANewPeriodFromPageOne() throws Exception {
        newPeriodAfterLoadMore(DeviceExceptionStatisticActivity.class, "1004", "故障次数: 1");
    }

    @Test
    public void powerStatisticsReloadANewPeriodFromPageOne() throws Exception {
        newPeriodAfterLoadMore(DLExceptionStatisticActivity.class, "1003", "故障次数: 1");
    }
}
