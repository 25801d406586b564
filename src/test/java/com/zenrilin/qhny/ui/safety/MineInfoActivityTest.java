package com.zenrilin.qhny.ui.safety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.zenrilin.qhny.R;
import com.zenrilin.qhny.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import platformserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class MineInfoActivityTest {
    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    private ActivityController<MineInfoActivity> start(String unitId, String unitName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MineInfoActivity.class);
        intent.putExtra("unitId", unitId);
        intent.putExtra("unitName", unitName);
        return Robolectric.buildActivity(MineInfoActivity.class, intent).setup();
    }

    private static String text(MineInfoActivity a, int id) {
        TextView tv = a.findViewById(id);
        return tv == null ? "" : tv.getText().toString();
    }

    /** The four pages show the mine's record from the server, each as its page is reached. */
    @Test
    public void showsTheMinesFourPages() throws Exception {
        try (ActivityController<MineInfoActivity> c = start("1001", "江仓一号煤矿")) {
            MineInfoActivity a = c.get();
            assertEquals("江仓一号煤矿基本信息", text(a, R.id.tv_title));
            assertTrue(TestServer.waitFor(() -> text(a, R.id.tv_name).equals("江仓一号煤矿")));
            assertEquals("投产日期: 2008-05-01", text(a, R.id.tv_start_time));
            assertEquals("副   矿  长: 刘伟", text(a, R.id.tv_vice_master));
            assertTrue(TestServer.waitFor(() -> text(a, R.id.tv_square).equals("井田面积: 12.6km2")));
            ViewPager pager = a.findViewById(R.id.view_pager);
            pager.setCurrentItem(3);
            assertTrue(TestServer.waitFor(() -> text(a, R.id.tv_gas_level).equals("瓦斯等级: 低瓦斯")));
            assertTrue(TestServer.waitFor(() -> text(a, R.id.tv_accident_time).equals("上一次事故日期: 2019-11-02")));
            assertTrue(text(a, R.id.tv_safety_day).matches("安全生产天数: \\d+天"));
        }
    }

    /** Leaving the four pages while they load: their failures reach no closed page. */
    @Test
    public void leavingWhileThePagesLoad() throws Exception {
        TestServer.stop(TestServer.start()); // no server answers from here on
        ActivityController<MineInfoActivity> c = start("1001", "江仓一号煤矿");
        // the last two pages load, then the first two load again, as the user turns back
        ViewPager pager = c.get().findViewById(R.id.view_pager);
        pager.setCurrentItem(3, false);
        pager.setCurrentItem(0, false);
        TestServer.leaveWhileLoading(c);
    }

    /** Empty values of another mine show a dash; its own values are not mixed with the first mine's. */
    @Test
    public void emptyValuesShowADash() throws Exception {
        try (ActivityController<MineInfoActivity> c = start("1002", "聚乎更二号煤矿")) {
            MineInfoActivity a = c.get();
            assertTrue(TestServer.waitFor(() -> text(a, R.id.tv_name).equals("聚乎更二号煤矿")));
            assertEquals("投产日期: —", text(a, R.id.tv_start_time));
            assertEquals("副   矿  长: —", text(a, R.id.tv_vice_master));
            assertEquals("电话: —", text(a, R.id.tv_vice_phone));
        }
    }
}
