/*
 * Covers the server settings screen, the settings screen and the personal centre, with a region
 * user logged in and notifications off before each test. The helpers type into a field and return
 * the class of the next started activity, or null when nothing was started. Checks that need the
 * server finish in a toast and are polled with waitFor, while empty-field checks toast at once.
 * SetServerActivity behaves differently by its "type" extra: "0" stays on the screen after a save,
 * and "1" finishes and sends the user to log in again.
 */
package com.zenrilin.qhny.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrilin.qhny.R;
import com.zenrilin.qhny.TestServer;
import com.zenrilin.qhny.service.NotificationService;
import com.zenrilin.qhny.ui.login.LoginActivity;
import com.zenrilin.qhny.ui.message.MessageActivity;
import com.zenrilin.qhny.util.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import platformserver.PlatformServer;

/** Server settings, the settings screen and the personal centre. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        TestServer.login(TestServer.REGION_USER, TestServer.REGION_PASSWORD);
        // Starting from off means one click on the switch turns notifications on and starts the
        // service.
        PreferenceManager.getInstance().setNotificationTag(false);
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Consumes the next started intent, so consecutive calls see different screens; null means
     * nothing was started since the last call.
     */
    private static String next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void testsAndSavesThePlatformAndVideoServers() throws Exception {
        // The saved address points at the local server, so the screen must show it and a test of
        // it must succeed.
        String address = PreferenceManager.getInstance().getServerAddress();
        Intent intent = new Intent().putExtra("type", "0");   // as the login screen starts it
        try (ActivityController<SetServerActivity> c = Robolectric.buildActivity(SetServerActivity.class, intent).setup()) {
            SetServerActivity a = c.get();
            assertEquals(address, ((EditText) a.findViewById(R.id.edt_address)).getText().toString());
            a.findViewById(R.id.btn_test).performClick();
            assertTrue(TestServer.waitFor(() -> "测试成功".equals(ShadowToast.getTextOfLatestToast())));

            // Nothing listens on loopback port 1, so saving this address fails with a toast and
            // leaves the saved address unchanged.
            type(a, R.id.edt_address, "http://127.0.0.1:1");
            a.findViewById(R.id.btn_commit).performClick();
            assertTrue(TestServer.waitFor(() -> "服务器地址无法连接".equals(ShadowToast.getTextOfLatestToast())));
            assertEquals(address, PreferenceManager.getInstance().getServerAddress());
            type(a, R.id.edt_address, "");
            a.findViewById(R.id.btn_test).performClick();
            // The empty check runs before any request, so the toast is already there without
            // waiting.
            assertEquals("服务器地址不能为空！", ShadowToast.getTextOfLatestToast());

            type(a, R.id.edt_address_video, "");
            a.findViewById(R.id.btn_test_video).performClick();
            assertEquals("视频服务器地址不能为空！", ShadowToast.getTextOfLatestToast());
            type(a, R.id.edt_address_video, "127.0.0.1:443");
            type(a, R.id.edt_name, "admin");
            type(a, R.id.edt_pd, "Video@123");
            // Address, user name and password for the video server are saved together; the test
            // reads back the address and the password.
            a.findViewById(R.id.btn_commit_video).performClick();
            assertTrue(TestServer.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast())));
            assertEquals("127.0.0.1:443", PreferenceManager.getInstance().getVideoServerAddress());
            assertEquals("Video@123", PreferenceManager.getInstance().getVideoServerPassword());
            // Opened from the login screen, no save starts another screen.
            assertNull(next(a));
        }
        // from the settings (type "1") a saved address sends the user to log in again
        try (ActivityController<SetServerActivity> c = Robolectric.buildActivity(SetServerActivity.class,
                new Intent().putExtra("type", "1")).setup()) {
            SetServerActivity a = c.get();
            // Saves the address already shown, which the server accepts; in this mode the screen
            // then finishes and opens the login.
            a.findViewById(R.id.btn_commit).performClick();
            assertTrue(TestServer.waitFor(() -> a.isFinishing()));
            assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
            assertEquals(LoginActivity.class.getName(), next(a));
        }
    }

    @Test
    public void settingsSwitchesOpenAndLogout() throws Exception {
        try (ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup()) {
            SettingActivity a = c.get();
            assertEquals("设置", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
            // The test reads these view fields directly from the same package, so they must stay
            // non-private.
            assertEquals("v1.0", a.tv_version.getText().toString());

            a.rl_set_server.performClick();
            Intent set = shadowOf(a).getNextStartedActivity();
            assertEquals(SetServerActivity.class.getName(), set.getComponent().getClassName());
            // "1" marks the settings screen as the caller, the case covered by the second half of
            // the previous test.
            assertEquals("1", set.getStringExtra("type"));

            a.tb_message.performClick();
            assertTrue(PreferenceManager.getInstance().getNotificationTag());
            // The notification service is started through the application, so it is read from the
            // application's shadow and not from the activity.
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals(NotificationService.class.getName(), service.getComponent().getClassName());
            a.tb_default.performClick();
            assertTrue(PreferenceManager.getInstance().getAutoLoginTag());

            // The update check asks the server and answers with a toast, so the test polls for it.
            a.rl_update.performClick();
            assertTrue(TestServer.waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast())));

            a.findViewById(R.id.btn_logout).performClick();
            // Logout first asks for confirmation in a dialog; the saved user and the auto-login
            // flag are checked only after its confirm button.
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
            assertNull(PreferenceManager.getInstance().getUserInfo());
            assertFalse(PreferenceManager.getInstance().getAutoLoginTag());
            assertTrue(a.isFinishing());
            assertEquals(LoginActivity.class.getName(), next(a));
        }
    }

    @Test
    public void personalCentreOpensItsRows() {
        try (ActivityController<MeActivity> c = Robolectric.buildActivity(MeActivity.class).setup()) {
            MeActivity a = c.get();
            // The name shown is the logged-in region user's name from the sample data.
            assertEquals("王建国", ((TextView) a.findViewById(R.id.user_name)).getText().toString());
            a.findViewById(R.id.rl_change_password).performClick();
            // Each row opens one screen, and next() consumes its intent, so the following
            // assertion sees only the next row's screen.
            assertEquals(ChangePassWordActivity.class.getName(), next(a));
            a.findViewById(R.id.rl_setting).performClick();
            assertEquals(SettingActivity.class.getName(), next(a));
            a.findViewById(R.id.rl_message).performClick();
            assertEquals(MessageActivity.class.getName(), next(a));
        }
    }
}
