/*
 * Checks the login screen against the test server. setUp clears the saved auto-login flag, user,
 * login tag and user list, so each test starts logged out. One test covers the form's refusals and
 * a wrong password. Another covers a region user's login, the remembered fields on the next start,
 * and a single-mine user's login. The last covers the update dialog offered when the installed
 * version is older than the server's.
 */
package com.zenrilin.qhny.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrilin.qhny.MainActivity;
import com.zenrilin.qhny.R;
import com.zenrilin.qhny.TestServer;
import com.zenrilin.qhny.ui.safety.MineHomeActivity;
import com.zenrilin.qhny.ui.setting.SetServerActivity;
import com.zenrilin.qhny.update.BaseDialog;
import com.zenrilin.qhny.util.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import platformserver.PlatformServer;

/** Log in: the checks of the form, the server's answer, the saved user and the next screen, the update offer. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        PreferenceManager.getInstance().removeAutoLoginTag();
        PreferenceManager.getInstance().removeUserInfo();
        PreferenceManager.getInstance().removeLoginTag();
        PreferenceManager.getInstance().removeUserList();
        PreferenceManager.getInstance().setVideoServerAddress("https://127.0.0.1:443");
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    /**
     * The fields must be set before the click, because pressing commit is what reads and validates
     * them.
     */
    private static void fill(LoginActivity a, String name, String password) {
        ((EditText) a.findViewById(R.id.edt_account)).setText(name);
        ((EditText) a.findViewById(R.id.edt_password)).setText(password);
        a.findViewById(R.id.btn_commit).performClick();
    }

    @Test
    public void refusesEmptyFieldsAndAWrongPassword() throws Exception {
        // Closing the controller at the end of the block destroys the activity before the next one
        // is built.
        try (ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup()) {
            LoginActivity a = c.get();
            assertEquals("V1.0", ((TextView) a.findViewById(R.id.tv_version)).getText().toString());
            fill(a, "", "x");
            assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
            // A password of only blanks gets the same toast as an empty one.
            fill(a, TestServer.REGION_USER, "  ");
            assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());

            fill(a, TestServer.REGION_USER, "wrong");
            // The progress dialog shown during the request is itself the latest AlertDialog, so
            // the wait ends only when another dialog, the error message, replaces it.
            assertTrue(TestServer.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)));
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("用户名或密码错误", shadowOf(d).getMessage().toString());
            // A refused login leaves no saved user and starts no screen.
            assertNull(PreferenceManager.getInstance().getUserInfo());
            assertNull(shadowOf(a).getNextStartedActivity());

            // the server-address link opens the settings for this screen (type "0")
            a.findViewById(R.id.tv_set_server).performClick();
            Intent set = shadowOf(a).getNextStartedActivity();
            assertEquals(SetServerActivity.class.getName(), set.getComponent().getClassName());
            // The settings screen is told which screen opened it through the "type" extra.
            assertEquals("0", set.getStringExtra("type"));
        }
    }

    @Test
    public void logsInSavesTheUserAndOpensTheNextScreen() throws Exception {
        try (ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup()) {
            LoginActivity a = c.get();
            // Ticking auto-login before logging in is what makes the saved flag true below.
            a.findViewById(R.id.cb_auto_login).performClick();
            fill(a, TestServer.REGION_USER, TestServer.REGION_PASSWORD);
            // peek leaves the intent queued, so the next line can still take it with
            // getNextStartedActivity.
            assertTrue(TestServer.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null));
            assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            assertEquals("qhadmin", PreferenceManager.getInstance().getUserInfo().getLoginName());
            // The region id 63 and the three mines come from the server's answer for the region
            // user.
            assertEquals(63, PreferenceManager.getInstance().getRegionId());
            assertEquals(3, PreferenceManager.getInstance().getMineList().size());
            assertTrue(PreferenceManager.getInstance().getAutoLoginTag());
        }
        // the next start fills in the remembered user and keeps auto-login ticked
        try (ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup()) {
            LoginActivity a = c.get();
            assertEquals("qhadmin", ((EditText) a.findViewById(R.id.edt_account)).getText().toString());
            assertEquals("Admin@123", ((EditText) a.findViewById(R.id.edt_password)).getText().toString());
            // The test reads the checkbox field directly, so it has to stay visible to this
            // package.
            assertTrue(a.cb_auto_login.isChecked());
            // a single-mine user opens his mine's home, here with auto-login unticked
            a.findViewById(R.id.cb_auto_login).performClick();
            fill(a, TestServer.MINE_USER, TestServer.MINE_PASSWORD);
            assertTrue(TestServer.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null));
            Intent mine = shadowOf(a).getNextStartedActivity();
            assertEquals(MineHomeActivity.class.getName(), mine.getComponent().getClassName());
            // unitId "1001" is the single-mine user's mine, passed on to its home screen.
            assertEquals("1001", mine.getStringExtra("unitId"));
            assertFalse(PreferenceManager.getInstance().getAutoLoginTag());
        }
    }

    @Test
    public void offersANewerVersion() throws Exception {
        // an older app installed than the server's version 1.0
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // Overwriting the version name in Robolectric's package info makes the app report 0.9,
        // below the server's 1.0, so the check at start offers an update.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg).versionName = "0.9";
        try (ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup()) {
            assertTrue(TestServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof BaseDialog));
            Dialog d = ShadowDialog.getLatestDialog();
            assertEquals("发现新版本", ((TextView) d.findViewById(R.id.tv_title)).getText().toString());
            assertEquals("最新版本: 1.0", ((TextView) d.findViewById(R.id.tv_new)).getText().toString());
            assertEquals("当前版本: 0.9", ((TextView) d.findViewById(R.id.tv_local)).getText().toString());
            assertEquals("更新内容: 当前版本", ((TextView) d.findViewById(R.id.tv_describe)).getText().toString());
            // confirming downloads from the server (which has no apk) into the progress dialog
            d.findViewById(R.id.versionchecklib_version_dialog_commit).performClick();
            // Once the download starts, the dialog holding the progress bar pb replaces the offer
            // as the latest dialog.
            assertNotNull(((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.pb));
            assertTrue(TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
            // The download fails because the server has no apk, and the failure asks whether to
            // retry.
            assertEquals("下载失败，是否重试？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        }
    }
}
