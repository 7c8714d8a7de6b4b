/*
 * Robolectric tests of the account settings screen against the fake server of ServerRule. Each
 * test logs in, starts activities, drives the UI and checks both the screen and the server data in
 * rule.server.data. Activities the screen starts are not run by Robolectric, so each test takes
 * the started intent with next, starts that activity by hand, and feeds its result back with
 * returnResult before checking the screen. The tests cover what the screen shows and the card
 * choice, phone and password changes, the gesture switch, and authentication with the sign
 * service.
 */
package com.neusoft.gopaylz.account;

import static com.neusoft.gopaylz.account.AccountSupport.next;
import static com.neusoft.gopaylz.account.AccountSupport.returnResult;
import static com.neusoft.gopaylz.account.AccountSupport.start;
import static com.neusoft.gopaylz.account.AccountSupport.text;
import static com.neusoft.gopaylz.base.ServerRule.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.SwitchCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.neusoft.gopaylz.R;
import com.neusoft.gopaylz.base.ServerRule;
import com.neusoft.gopaylz.ecard.liveutils.AuthSelectDialog;
import com.neusoft.gopaylz.function.account.LoginModel;
import com.neusoft.gopaylz.gesturelock.GestureSetupActivity;
import com.neusoft.gopaylz.gesturelock.GestureSetupActivityTest;
import com.neusoft.gopaylz.gesturelock.VerifyPwdActivity;
import com.neusoft.gopaylz.gesturelock.utils.GestureUtil;
import com.neusoft.gopaylz.insurance.InsuranceAuthInfoActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountSettingActivityTest {

    /**
     * Used both to log in and as the key under which gesture history is checked.
     */
    private static final String ACCOUNT = "450202198503150013";

    /**
     * Supplies the fake server; changes made through self() alter what later loads in the same
     * test return.
     */
    @Rule
    public ServerRule rule = new ServerRule();

    /** The settings screen once the self person and the SI cards have loaded. */
    private AccountSettingActivity open() {
        AccountSettingActivity a = start(AccountSettingActivity.class, null);
        // The auth and card texts fill in after asynchronous loads, so the test waits for both
        // before asserting.
        ServerRule.await(() -> !text(a, R.id.textViewAuth).isEmpty() && !text(a, R.id.textViewCard).isEmpty());
        return a;
    }

    /** The server's self person (1001) of the first account. */
    private ObjectNode self() {
        // The first entry of the server's persons array; changing it changes what the next load of
        // the screen returns.
        return (ObjectNode) rule.server.data.withArray("persons").get(0);
    }

    @Test
    public void settingsShowAccountAuthAndChosenCard() {
        login(ACCOUNT, "abc123");
        AccountSettingActivity a = open();
        assertEquals("张伟", text(a, R.id.textViewName));
        assertEquals("4502**********0013", text(a, R.id.textViewIdNo));
        assertEquals("138****1234", text(a, R.id.textViewCurPhone));
        assertEquals(a.getString(R.string.insurance_addmod_auth_certified_si), text(a, R.id.textViewAuth));
        assertEquals("45********01", text(a, R.id.textViewCard));
        assertEquals(View.VISIBLE, a.findViewById(R.id.imageViewCardArrow).getVisibility());

        // The card row opens a dialog; populateItems makes Robolectric build the list rows so they
        // can be counted and clicked.
        a.findViewById(R.id.layoutCard).performClick();
        ListView cards = ShadowDialog.getLatestDialog().findViewById(R.id.listViewRelation);
        shadowOf(cards).populateItems();
        assertEquals(2, cards.getCount());
        // Picking the second card updates the masked display, and the stored selection becomes the
        // value asserted below.
        shadowOf(cards).performItemClick(1);
        assertEquals("45********11", text(a, R.id.textViewCard));
        assertEquals("450200000011|2", LoginModel.Instance(a).readSelectPnum());

        // The server now reports the self person as unauthenticated with a single card, so a newly
        // opened screen hides the arrow. Clicking the card row then opens no dialog, which leaves
        // the latest dialog unchanged.
        self().put("auth", false).withArray("cards").remove(1);
        AccountSettingActivity one = open();
        assertEquals(one.getString(R.string.insurance_addmod_auth_unauthorized), text(one, R.id.textViewAuth));
        assertEquals("45********01", text(one, R.id.textViewCard));
        assertEquals(View.INVISIBLE, one.findViewById(R.id.imageViewCardArrow).getVisibility());
        Dialog before = ShadowDialog.getLatestDialog();
        one.findViewById(R.id.layoutCard).performClick();
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void changedPhoneShowsMaskedThePasswordChangesAndNeedsAPhone() {
        login(ACCOUNT, "abc123");
        AccountSettingActivity a = open();
        a.findViewById(R.id.layoutModPhone).performClick();
        Intent request = next(a, ModPhoneActivity.class);
        Activity mod = start(ModPhoneActivity.class, request);
        EditText phone = mod.findViewById(R.id.editTextPhone);
        // A phone number that is too short is rejected with the hint toast, and the screen stays
        // open.
        phone.setText("1380772");
        mod.findViewById(R.id.buttonSave).performClick();
        assertEquals(mod.getString(R.string.account_phone_hint), ShadowToast.getTextOfLatestToast());
        phone.setText("13977001122");
        mod.findViewById(R.id.buttonSave).performClick();
        // Saving reaches the server asynchronously, so the test waits for the screen to finish
        // before handing its result back.
        ServerRule.await(mod::isFinishing);
        returnResult(a, request, mod);
        assertEquals("139****1122", text(a, R.id.textViewCurPhone));
        a.findViewById(R.id.layoutModPwd).performClick();
        Activity pwd = start(ModPwdActivity.class, next(a, ModPwdActivity.class));
        ((EditText) pwd.findViewById(R.id.editTextOldPwd)).setText("abc123");
        ((EditText) pwd.findViewById(R.id.editTextNewPwd)).setText("xyz789");
        pwd.findViewById(R.id.buttonSave).performClick();
        ServerRule.await(pwd::isFinishing);
        // Logging in with the new password shows that the server stored the change.
        login(ACCOUNT, "xyz789");

        // The second account has no phone, so the password row only shows a toast and starts
        // nothing.
        login("450203199002020027", "new456");
        AccountSettingActivity b = start(AccountSettingActivity.class, null);
        b.findViewById(R.id.layoutModPwd).performClick();
        assertEquals(b.getString(R.string.accinfo_change_phone_first), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(b).getNextStartedActivity());
    }

    /** Switch on: password check, then the gesture (or back from either step when cancel is true). */
    private void switchOn(AccountSettingActivity a, boolean cancelVerify, boolean cancelSetup) {
        // The gesture settings area becomes visible on the click itself, before either step has
        // finished.
        a.findViewById(R.id.switchGesture).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.layoutGestureSettings).getVisibility());
        Intent verifyRequest = next(a, VerifyPwdActivity.class);
        Activity verify = start(VerifyPwdActivity.class, verifyRequest);
        if (cancelVerify) {
            verify.onBackPressed();
        } else {
            ((EditText) verify.findViewById(R.id.editTextPwd)).setText("abc123");
            verify.findViewById(R.id.buttonConfirm).performClick();
            ServerRule.await(verify::isFinishing);
        }
        returnResult(a, verifyRequest, verify);
        // After a canceled check the gesture setup is never started, so there is nothing more to
        // drive.
        if (cancelVerify) {
            return;
        }
        Intent setupRequest = next(a, GestureSetupActivity.class);
        assertEquals(0, setupRequest.getIntExtra("gestureFlg", -1));
        Activity setup = start(GestureSetupActivity.class, setupRequest);
        if (cancelSetup) {
            setup.onBackPressed();
        } else {
            // The same pattern drawn twice, the second time as confirmation.
            GestureSetupActivityTest.draw(setup, 1, 2, 3, 6);
            GestureSetupActivityTest.draw(setup, 1, 2, 3, 6);
        }
        returnResult(a, setupRequest, setup);
    }

    @Test
    public void gestureSwitchSetsUpRemovesAndRevertsOnCancel() {
        login(ACCOUNT, "abc123");
        AccountSettingActivity a = start(AccountSettingActivity.class, null);
        SwitchCompat sw = a.findViewById(R.id.switchGesture);
        switchOn(a, false, false);
        assertTrue(sw.isChecked());
        assertTrue(GestureUtil.containsInHistory(ACCOUNT));

        // Turning the switch off asks for confirmation. The negative button keeps both the switch
        // and the gesture; the positive one removes the gesture and hides its settings.
        sw.performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(sw.isChecked());
        assertTrue(GestureUtil.containsInHistory(ACCOUNT));
        sw.performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(GestureUtil.containsInHistory(ACCOUNT));
        assertEquals(View.GONE, a.findViewById(R.id.layoutGestureSettings).getVisibility());

        // Canceling at either step turns the switch back off, hides the reset row and saves no
        // gesture.
        switchOn(a, true, false);
        assertFalse(sw.isChecked());
        switchOn(a, false, true);
        assertFalse(sw.isChecked());
        assertEquals(View.GONE, a.findViewById(R.id.layoutGestureReset).getVisibility());
        assertFalse(GestureUtil.containsInHistory(ACCOUNT));
    }

    /** Clicks the e-card sign service's choice for that action type. */
    private static void essc(String actionType) {
        // The sign-service dialog labels each choice with its action type: "003" shows as the
        // unbind choice, and any other code as bind plus the code.
        View choice = AccountSupport.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "003".equals(actionType) ? "解约 003" : "签约/绑定 " + actionType);
        choice.performClick();
    }

    @Test
    public void authRowAuthenticatesThenBindsAndUnbindsAtTheSignService() {
        // The self person starts unauthenticated, with no auth channel and no mgwId, so the auth
        // row begins as unauthorized.
        self().put("auth", false).putNull("authChannel").putNull("mgwId");
        login(ACCOUNT, "abc123");
        AccountSettingActivity a = open();
        String unauthorized = a.getString(R.string.insurance_addmod_auth_unauthorized);
        String certified = a.getString(R.string.insurance_addmod_auth_certified_si);
        assertEquals(unauthorized, text(a, R.id.textViewAuth));

        a.findViewById(R.id.layoutAuth).performClick();
        // The click first runs asynchronous work, so the test waits until the auth activity start
        // is recorded.
        ServerRule.await(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        Intent request = next(a, InsuranceAuthInfoActivity.class);
        Activity auth = start(InsuranceAuthInfoActivity.class, request);
        // Face authentication: choose the second face option in AuthSelectDialog, confirm the
        // alert, and wait for the screen to finish; its result turns the row to certified.
        auth.findViewById(R.id.buttonFace).performClick();
        ServerRule.await(() -> ShadowDialog.getLatestDialog() instanceof AuthSelectDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.layoutFace2).performClick();
        ServerRule.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ServerRule.await(auth::isFinishing);
        returnResult(a, request, auth);
        assertEquals(certified, text(a, R.id.textViewAuth));

        a.findViewById(R.id.layoutAuth).performClick();
        ServerRule.await(() -> AccountSupport.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "解约") != null);
        // Binding with "001" is done once the server's authChannel reads "9" and the row still
        // shows certified, and the stored user level becomes l2.
        essc("001");
        ServerRule.await(() -> "9".equals(self().path("authChannel").asText()) && certified.equals(text(a, R.id.textViewAuth)));
        assertEquals(LoginModel.UserLevel.l2, LoginModel.readUserLevel());

        a.findViewById(R.id.layoutAuth).performClick();
        ServerRule.await(() -> ShadowDialog.getLatestDialog().isShowing()
                && AccountSupport.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "解约") != null);
        // Unbinding with "003" returns the row to unauthorized, sets the user level to l1 and
        // makes the server's self person unauthenticated.
        essc("003");
        ServerRule.await(() -> unauthorized.equals(text(a, R.id.textViewAuth)));
        assertEquals(LoginModel.UserLevel.l1, LoginModel.readUserLevel());
        assertFalse(self().path("auth").asBoolean());
    }
}
