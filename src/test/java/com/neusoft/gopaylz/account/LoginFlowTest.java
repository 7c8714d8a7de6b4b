/*
 * Drives the login flow end to end against the server that ServerRule starts and points the app at
 * before each test. LoginManager.run from a logged-out host starts LoginActivity, whose button is
 * then pressed three times: with no account, with a wrong password, and with the right one. Only
 * the last press should run the queued action, finish the screen and fill LoginModel. Server calls
 * complete on the main looper, so each check that follows a round trip waits through
 * ServerRule.await, which idles the looper until the condition holds or 10 s pass.
 */
package com.neusoft.gopaylz.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.neusoft.gopaylz.R;
import com.neusoft.gopaylz.base.ServerRule;
import com.neusoft.gopaylz.function.account.LoginManager;
import com.neusoft.gopaylz.function.account.LoginModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void runWhileLoggedOutLogsInThenRunsTheAgent() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the lambda set a flag the test can read later, because locals
        // captured by a lambda must be effectively final.
        final boolean[] ran = {false};
        LoginManager.run(host, () -> ran[0] = true);
        // While logged out, run does not call the action at once; it starts the login screen, and
        // the test builds LoginActivity from that same started intent.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started).setup().get();
        EditText account = login.findViewById(R.id.editTextAccount);
        EditText pwd = login.findViewById(R.id.editTextPwd);

        pwd.setText("abc123");
        login.findViewById(R.id.buttonLogin).performClick();
        // With the account empty the input check fails before any server call, so the toast is
        // already there without waiting and the screen stays open.
        assertEquals(login.getString(R.string.insurance_addmod_idcard_hint0), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());

        account.setText("450202198503150013");
        pwd.setText("wrong1");
        login.findViewById(R.id.buttonLogin).performClick();
        ServerRule.await(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A rejected password must leave every part untouched: the screen open, the action not run
        // and no login stored.
        assertFalse(login.isFinishing() || ran[0] || LoginModel.hasLogin());

        pwd.setText("abc123");
        login.findViewById(R.id.buttonLogin).performClick();
        ServerRule.await(() -> ran[0]);
        assertTrue(login.isFinishing());
        assertEquals("张伟", LoginModel.getLoginName());
        assertEquals("13807721234", LoginModel.getLoginPhone());
        assertEquals(LoginModel.UserLevel.l2, LoginModel.readUserLevel());
        assertEquals("柳州市医保", LoginModel.readAuthExtra().getSiTypeName());
        assertNotNull(LoginModel.readLoginAuthDTO().getToken());
        // Robolectric records each broadcast sent through the application, so the test searches
        // that list for LOGIN_ACTION.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> LoginManager.LOGIN_ACTION.equals(i.getAction())));

        // The person-type lookup needs the stored login; its result is read back through
        // readSelectPnum once the call has completed on the looper.
        LoginModel model = LoginModel.Instance(login);
        model.getPersonTypeAndNum("张伟", "450202198503150013", "G45020011");
        ServerRule.await(() -> "450200000011|2".equals(model.readSelectPnum()));
    }
}
