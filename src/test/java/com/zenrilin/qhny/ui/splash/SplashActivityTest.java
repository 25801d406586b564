package com.zenrilin.qhny.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.zenrilin.qhny.MainActivity;
import com.zenrilin.qhny.R;
import com.zenrilin.qhny.TestServer;
import com.zenrilin.qhny.ui.login.LoginActivity;
import com.zenrilin.qhny.ui.safety.MineHomeActivity;
import com.zenrilin.qhny.util.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import platformserver.PlatformServer;

/** The start: a three-second countdown, then the screen that the saved login calls for. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        PreferenceManager.getInstance().removeAutoLoginTag();
        PreferenceManager.getInstance().removeUserInfo();
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    /** Created and resumed; the looper has not run yet, so the countdown has just begun. */
    private static ActivityController<SplashActivity> start(Intent intent) {
        return Robolectric.buildActivity(SplashActivity.class, intent).create().start().resume();
    }

    /** Starts the splash as the launcher does, lets the countdown run out and returns the next screen. */
    private Intent route() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        try (ActivityController<SplashActivity> c = start(launcher)) {
            SplashActivity a = c.get();
            assertEquals("跳过3s", ((TextView) a.findViewById(R.id.tv_time)).getText().toString());
            assertNull(shadowOf(a).getNextStartedActivity());
            // the 3 s fade and the countdown run out together
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
            assertTrue(a.isFinishing());
            return shadowOf(a).getNextStartedActivity();
        }
    }

    @Test
    public void routesByTheSavedLogin() throws Exception {
        // nobody logged in yet
        assertEquals(LoginActivity.class.getName(), route().getComponent().getClassName());

        // a region user with auto-login goes to the main tabs
        TestServer.login(TestServer.REGION_USER, TestServer.REGION_PASSWORD);
        PreferenceManager.getInstance().setAutoLoginTag(true);
        assertEquals(MainActivity.class.getName(), route().getComponent().getClassName());

        // a single-mine user goes to his mine
        TestServer.login(TestServer.MINE_USER, TestServer.MINE_PASSWORD);
        Intent mine = route();
        assertEquals(MineHomeActivity.class.getName(), mine.getComponent().getClassName());
        assertEquals("1001", mine.getStringExtra("unitId"));
        assertEquals("江仓一号煤矿", mine.getStringExtra("name"));

        // logged in, but auto-login off: the login screen
        PreferenceManager.getInstance().setAutoLoginTag(false);
        assertEquals(LoginActivity.class.getName(), route().getComponent().getClassName());
    }

    @Test
    public void skipOpensTheLoginAtOnce() {
        try (ActivityController<SplashActivity> c = start(new Intent())) {
            SplashActivity a = c.get();
            a.findViewById(R.id.tv_time).performClick();
            assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            // the countdown no longer routes a second time
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            assertNull(shadowOf(a).getNextStartedActivity());
        }
    }
}
