/*
 * Runs the password change against the local server, with the mine user logged in before each
 * test, filling the three fields and pressing submit through submit(). A valid change must send
 * its request to the change-password address and then open the login screen. Input refused on the
 * device, a bad format or two different new passwords, shows a toast and opens nothing. A wrong
 * old password gets its answer from the server, shown in an alert dialog.
 */
package com.zenrilin.qhny.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.zenrilin.qhny.R;
import com.zenrilin.qhny.TestServer;
import com.zenrilin.qhny.ui.login.LoginActivity;
import com.zenrilin.qhny.util.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import platformserver.PlatformServer;

/** Changing the password, as MeFragment opens the screen: the new password's rules, the server's answer, then the login screen. */
@RunWith(RobolectricTestRunner.class)
public class ChangePassWordActivityTest {
    private PlatformServer server;
    /**
     * Built in setUp only after the login, so the screen starts with that user's session.
     */
    private ChangePassWordActivity a;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        TestServer.login(TestServer.MINE_USER, TestServer.MINE_PASSWORD);
        a = Robolectric.buildActivity(ChangePassWordActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    private void submit(String old, String pw, String repeat) {
        ((EditText) a.findViewById(R.id.edt_old_psd)).setText(old);
        ((EditText) a.findViewById(R.id.edt_new_psd)).setText(pw);
        ((EditText) a.findViewById(R.id.edt_repeat_psd)).setText(repeat);
        a.findViewById(R.id.btn_change_psw).performClick();
    }

    @Test
    public void changedPasswordLogsInAndTheScreenGoesToLogin() throws Exception {
        // The list returned by record() collects the requests the server receives; each entry
        // starts with the address, followed by a space.
        List<String> sent = TestServer.record();
        submit(TestServer.MINE_PASSWORD, "Mine#2027", "Mine#2027");
        assertTrue(TestServer.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null));
        // the passwords go in the body, not in the address that servers and proxies log
        assertEquals(PreferenceManager.getInstance().changePassword(), sent.get(0).split(" ")[0]);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        TestServer.login(TestServer.MINE_USER, "Mine#2027");
    }

    @Test
    public void weakOrUnrepeatedPasswordsAreRefusedAndAWrongOldOneShowsTheServersMessage() throws Exception {
        // Both entries match, so the toast here comes from the format check alone.
        submit(TestServer.MINE_PASSWORD, "mine2027", "mine2027");
        assertEquals("新密码格式有误！", ShadowToast.getTextOfLatestToast());
        submit(TestServer.MINE_PASSWORD, "Mine#2027", "Mine#2028");
        assertEquals("新密码输入不一致！", ShadowToast.getTextOfLatestToast());
        // Neither refusal opened a screen.
        assertNull(shadowOf(a).getNextStartedActivity());

        submit("Wrong@123", "Mine#2027", "Mine#2027");
        // The server's message arrives asynchronously and is shown word for word as the dialog
        // message, so the test polls for it.
        assertTrue(TestServer.waitFor(() -> "原密码错误".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
