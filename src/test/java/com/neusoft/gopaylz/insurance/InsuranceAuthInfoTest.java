/*
 * Drives InsuranceAuthInfoActivity through its two authentication paths. authenticate starts the
 * screen with a person decoded from the server's data, editable (ReadOnly false), and presses
 * buttonFace. choose then waits for the AuthSelectDialog and presses either the face or the e-card
 * option. The tests check both the result the screen hands back and the person record the server
 * now stores.
 */
package com.neusoft.gopaylz.insurance;

import static com.neusoft.gopaylz.insurance.EcardTestSupport.ZHANG;
import static com.neusoft.gopaylz.insurance.EcardTestSupport.chooseEssc;
import static com.neusoft.gopaylz.insurance.EcardTestSupport.entity;
import static com.neusoft.gopaylz.base.ServerRule.login;
import static com.neusoft.gopaylz.insurance.EcardTestSupport.materialContent;
import static com.neusoft.gopaylz.insurance.EcardTestSupport.passFace;
import static com.neusoft.gopaylz.insurance.EcardTestSupport.person;
import static com.neusoft.gopaylz.account.AccountSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.neusoft.gopaylz.R;
import com.neusoft.gopaylz.base.ServerRule;
import com.neusoft.gopaylz.ecard.liveutils.AuthSelectDialog;
import com.neusoft.gopaylz.insurance.data.PersonInfoEntity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InsuranceAuthInfoTest {

    @Rule
    public ServerRule rule = new ServerRule();

    /** Opens the authentication screen for the person and presses "start". */
    private InsuranceAuthInfoActivity authenticate(String personId) throws Exception {
        // The entity comes from the server's own record, so the screen starts from the same data
        // the server later updates and asserts against.
        InsuranceAuthInfoActivity a = start(InsuranceAuthInfoActivity.class, new Intent()
                .putExtra("personInfoEntity", entity(rule.server, personId)).putExtra("ReadOnly", false));
        a.findViewById(R.id.buttonFace).performClick();
        return a;
    }

    /** Picks a choice (layoutFace2 face, layoutFace3 e-card) of the select dialog. */
    private static void choose(int choice) {
        // The dialog is polled for rather than read straight away. Only the latest dialog is
        // inspected, so another dialog shown after it would make this wait time out.
        ServerRule.await(() -> ShadowDialog.getLatestDialog() instanceof AuthSelectDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(choice).performClick();
    }

    /**
     * Face path for "1002": after the face check passes, the screen finishes with RESULT_OK and
     * returns the person marked authorised with channel "7". The server's record also shows auth
     * true.
     */
    @Test
    public void faceChoiceAuthenticatesAndReturnsTheUpdatedPerson() throws Exception {
        login(ZHANG, "abc123");
        InsuranceAuthInfoActivity a = authenticate("1002");
        choose(R.id.layoutFace2);
        passFace();
        ServerRule.await(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        PersonInfoEntity p = (PersonInfoEntity) shadowOf(a).getResultIntent().getSerializableExtra("personInfoEntity");
        assertTrue(p.isAuth());
        assertEquals("7", p.getAuthChannel());
        assertTrue(person(rule.server, "1002").path("auth").asBoolean());
    }

    /**
     * E-card path, one outcome per person. "1004" never reaches the select dialog and shows the
     * insurance_auth_only_one MaterialDialog instead. "1005" is refused with the
     * ecard_auth_face_hint toast once the e-card option is chosen. "1002" finishes after the
     * sign-service choice "005" and the server then records authChannel "9".
     */
    @Test
    public void ecardChoiceChecksSignabilityThenBindsThroughTheSignService() throws Exception {
        login(ZHANG, "abc123");
        InsuranceAuthInfoActivity elsewhere = authenticate("1004");
        // The MaterialDialog is found by its content text, because it is not an AlertDialog and
        // awaitAlert cannot see it.
        ServerRule.await(() -> elsewhere.getString(R.string.insurance_auth_only_one).equals(materialContent()));
        InsuranceAuthInfoActivity cannot = authenticate("1005");
        choose(R.id.layoutFace3);
        ServerRule.await(() -> cannot.getString(R.string.ecard_auth_face_hint).equals(ShadowToast.getTextOfLatestToast()));

        InsuranceAuthInfoActivity a = authenticate("1002");
        choose(R.id.layoutFace3);
        chooseEssc("/base/info", "005");
        ServerRule.await(a::isFinishing);
        assertEquals("9", person(rule.server, "1002").path("authChannel").asText());
    }
}
