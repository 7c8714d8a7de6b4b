/*
 * Tests InsurancePwdEntryActivity: choosing the person the password belongs to, resetting the
 * password after a face check, a reset rejected for an expired token, and the change path through
 * the sign service. The child screens are not run by Robolectric on their own. Each started intent
 * is taken with next, the child is started by hand where needed, and its result is passed back
 * with receiveResult using the same intent object. The server's siPassword field is the final
 * check of whether a reset took effect.
 */
package com.neusoft.gopaylz.insurance;

import static com.neusoft.gopaylz.insurance.EcardTestSupport.ZHANG;
import static com.neusoft.gopaylz.insurance.EcardTestSupport.chooseEssc;
import static com.neusoft.gopaylz.insurance.EcardTestSupport.entity;
import static com.neusoft.gopaylz.base.ServerRule.login;
import static com.neusoft.gopaylz.insurance.EcardTestSupport.passFace;
import static com.neusoft.gopaylz.insurance.EcardTestSupport.person;
import static com.neusoft.gopaylz.account.AccountSupport.start;
import static com.neusoft.gopaylz.account.AccountSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.gopaylz.R;
import com.neusoft.gopaylz.base.ServerRule;
import com.neusoft.gopaylz.core.ui.view.pull2fresh.PullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InsurancePwdEntryTest {

    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * With a null id no personInfoEntity extra is sent, and the screen has to choose a person
     * itself; the first test shows that it picks the logged-in account's own person.
     */
    private InsurancePwdEntryActivity open(String personId) throws Exception {
        Intent i = new Intent();
        if (personId != null) {
            i.putExtra("personInfoEntity", entity(rule.server, personId));
        }
        return start(InsurancePwdEntryActivity.class, i);
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.textViewTitle)).getText().toString();
    }

    /** Reset: face verification, then the reset screen is asked for a password. */
    private static Intent resetByFace(InsurancePwdEntryActivity a) {
        a.findViewById(R.id.layoutPwdReset).performClick();
        passFace();
        ServerRule.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        return next(a, InsurancePwdResetActivity.class);
    }

    private static void enter(InsurancePwdResetActivity r, String pwd) {
        ((EditText) r.findViewById(R.id.editTextPwd)).setText(pwd);
        r.findViewById(R.id.buttonNext).performClick();
    }

    /**
     * The title starts with the account's own name. Pressing it opens InsuranceManagementActivity
     * in select mode with five rows. Picking position 2 returns RESULT_OK, and passing that result
     * back switches the title, which the final siPassword check shows is person "1003".
     */
    @Test
    public void defaultPersonSelectorAndResetByFaceSetTheNewPassword() throws Exception {
        login(ZHANG, "abc123");
        InsurancePwdEntryActivity a = open(null);
        ServerRule.await(() -> "张伟".equals(title(a)));

        a.findViewById(R.id.layoutTitle).performClick();
        Intent select = next(a, InsuranceManagementActivity.class);
        assertTrue(select.getBooleanExtra("isSelectMode", false));
        InsuranceManagementActivity m = start(InsuranceManagementActivity.class, select);
        ListView list = ((PullToRefreshListView) m.findViewById(R.id.insuranceListView)).getRefreshableView();
        ServerRule.await(() -> list.getAdapter().getCount() == 5);
        list.performItemClick(null, 2, 2);
        assertEquals(Activity.RESULT_OK, shadowOf(m).getResultCode());
        // The very intent that was started is passed back so that the shadow can match the result
        // to its request.
        shadowOf(a).receiveResult(select, Activity.RESULT_OK, shadowOf(m).getResultIntent());
        assertEquals("张小明", title(a));

        Intent reset = resetByFace(a);
        InsurancePwdResetActivity r = start(InsurancePwdResetActivity.class, reset);
        // Each enter fills the field and presses next. A five-character entry is rejected with
        // ecard_pwd_six. Then 112233 followed by 112234 fails confirmation with
        // ecard_pwd_mismatch. Finally 112233 entered twice is accepted and the reset screen
        // finishes.
        enter(r, "12345");
        assertEquals(r.getString(R.string.ecard_pwd_six), ShadowToast.getTextOfLatestToast());
        enter(r, "112233");
        enter(r, "112234");
        assertEquals(r.getString(R.string.ecard_pwd_mismatch), ShadowToast.getTextOfLatestToast());
        enter(r, "112233");
        enter(r, "112233");
        assertTrue(r.isFinishing());
        // Passes the reset screen's own result code and data back, so the entry screen sends the
        // chosen password exactly as the reset screen produced it.
        shadowOf(a).receiveResult(reset, shadowOf(r).getResultCode(), shadowOf(r).getResultIntent());
        ServerRule.await(a::isFinishing);
        assertEquals(a.getString(R.string.insurance_pwd_reset_success), ShadowToast.getTextOfLatestToast());
        assertEquals("112233", person(rule.server, "1003").path("siPassword").asText());
    }

    /**
     * The face check still passes, but the server's token table is emptied before the password is
     * sent. The screen then shows the server's "token无效或已过期" message, stays open, and "1003" keeps
     * its previous password 654321.
     */
    @Test
    public void resetWithAnExpiredTokenFails() throws Exception {
        login(ZHANG, "abc123");
        InsurancePwdEntryActivity a = open("1003");
        Intent reset = resetByFace(a);
        rule.server.data.with("tcoreTokens").removeAll();
        // A hand-built result intent carrying "pwd" stands in for running the reset screen, since
        // only the server call is under test here.
        shadowOf(a).receiveResult(reset, Activity.RESULT_OK, new Intent().putExtra("pwd", "445566"));
        ServerRule.await(() -> "token无效或已过期".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        assertEquals("654321", person(rule.server, "1003").path("siPassword").asText());
    }

    /**
     * For "1001", the change action opens the sign-service dialog and choice "002" closes it. For
     * "1002", reset skips the face check and opens InsuranceAuthInfoActivity instead.
     */
    @Test
    public void changeForChannel9GoesThroughTheSignServiceAndUnauthorisedPersonsToAuthentication() throws Exception {
        login(ZHANG, "abc123");
        InsurancePwdEntryActivity a = open("1001");
        a.findViewById(R.id.layoutPwdChange).performClick();
        chooseEssc("/base/info", "002");
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        InsurancePwdEntryActivity b = open("1002");
        b.findViewById(R.id.layoutPwdReset).performClick();
        ServerRule.await(() -> shadowOf(b).peekNextStartedActivity() != null);
        next(b, InsuranceAuthInfoActivity.class);
    }
}
