/*
 * Checks the device-type tree screen against the local server. The tree rows come from the server,
 * the type passed in as typeId is shown checked, a tap on a parent folds it, and a tap on a leaf
 * returns that leaf. names() flattens the visible adapter rows into one string of "level, name,
 * optional *" tokens, so a single comparison covers the tree's shape, its depth and its check
 * marks.
 */
package com.zenrilin.qhny.ui.safety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.zenrilin.qhny.R;
import com.zenrilin.qhny.TestServer;
import com.zenrilin.qhny.mutilleveltree.library.Node;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import platformserver.PlatformServer;

/** The device-type tree: built from TopoCode levels, the caller's type checked, a pick returned. */
@RunWith(RobolectricTestRunner.class)
public class TypeListActivityTest {
    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    /**
     * Reads only the rows the adapter exposes, so folded children are absent; a checked node gets
     * a trailing "*". For example, the first root at level 0, unchecked, gives the token "0模拟量".
     */
    private static String names(ListView list) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Node n = (Node) list.getAdapter().getItem(i);
            b.append(n.getLevel()).append(n.getName()).append(n.isChecked() ? "*" : "").append(' ');
        }
        return b.toString().trim();
    }

    @Test
    public void buildsTheTreeAndReturnsTheChosenType() throws Exception {
        // as SSSearchActivity starts it, with the type chosen before
        Intent intent = new Intent().putExtra("typeId", "1031");
        try (ActivityController<TypeListActivity> c =
                     Robolectric.buildActivity(TypeListActivity.class, intent).setup()) {
            TypeListActivity a = c.get();
            ListView list = a.findViewById(R.id.point_list);
            // The tree is built from an asynchronous answer, so the test polls until any row
            // exists.
            assertTrue(TestServer.waitFor(() -> list.getAdapter().getCount() > 0));
            // levels 0 and 1 open (default expand level 2): the third level shows under its parent
            assertEquals("0模拟量 1甲烷 1一氧化碳* 1风速 0开关量 1馈电状态 1风门开关 2主要风门", names(list));

            // a tap on a parent folds its subtree away
            list.performItemClick(null, 4, 4);
            assertEquals("0模拟量 1甲烷 1一氧化碳* 1风速 0开关量", names(list));

            // a tap on a leaf returns it
            list.performItemClick(null, 1, 1);
            ShadowActivity shadow = shadowOf(a);
            assertTrue(a.isFinishing());
            assertEquals(101, shadow.getResultCode());
            assertEquals("1010", shadow.getResultIntent().getStringExtra("value"));
            assertEquals("甲烷", shadow.getResultIntent().getStringExtra("name"));
        }
    }

    @Test
    public void tickingAParentSelectsItToo() throws Exception {
        try (ActivityController<TypeListActivity> c =
                     Robolectric.buildActivity(TypeListActivity.class).setup()) {
            TypeListActivity a = c.get();
            ListView list = a.findViewById(R.id.point_list);
            assertTrue(TestServer.waitFor(() -> list.getAdapter().getCount() > 0));
            // Ticking the checkbox of root row 0 returns that parent as the choice, with its own
            // value "1", even though it has children.
            list.getAdapter().getView(0, null, list).findViewById(R.id.cb_tree_select).performClick();
            assertEquals(101, shadowOf(a).getResultCode());
            assertEquals("1", shadowOf(a).getResultIntent().getStringExtra("value"));
        }
    }
}
