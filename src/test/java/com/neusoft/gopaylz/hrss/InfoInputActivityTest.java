/*
 * Robolectric tests of InfoInputActivity for INTENT_KEY_TYPE values 1 to 5, each built through
 * form and driven by an ID number and a click on buttonDo. Some flows need a face check, answered
 * through answerFace, before the server's reply shows. The helpers wait for dialog or toast text
 * because the replies arrive later, and started(Class) checks the target of the next started
 * activity.
 */
package com.neusoft.gopaylz.hrss;

import static com.neusoft.gopaylz.base.ServerRule.await;
import static com.neusoft.gopaylz.base.ServerRule.login;
import static com.neusoft.gopaylz.jtcweb.H5Support.WANG;
import static com.neusoft.gopaylz.jtcweb.H5Support.ZHANG;
import static com.neusoft.gopaylz.jtcweb.H5Support.answerFace;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.neusoft.gopaylz.R;
import com.neusoft.gopaylz.base.ServerRule;
import com.neusoft.gopaylz.home.HomeTestSupport;
import com.neusoft.gopaylz.hrss.data.S542ResultDto;
import com.neusoft.gopaylz.jtcweb.subs.activity.AppSiWebViewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class InfoInputActivityTest {

    /**
     * ServerRule alone, since these tests need no home launcher.
     */
    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * Builds and resumes the form; the type extra picks which certification or application it
     * runs.
     */
    private static InfoInputActivity form(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InfoInputActivity.class)
                .putExtra(InfoInputActivity.INTENT_KEY_TYPE, type);
        return Robolectric.buildActivity(InfoInputActivity.class, intent).setup().get();
    }

    private static EditText idCard(InfoInputActivity a) {
        return (EditText) a.findViewById(R.id.editTextIDCard);
    }

    /**
     * A null idNo keeps whatever the field holds, such as a prefilled number, before buttonDo is
     * pressed.
     */
    private static void submit(InfoInputActivity a, String idNo) {
        if (idNo != null) {
            idCard(a).setText(idNo);
        }
        a.findViewById(R.id.buttonDo).performClick();
    }

    /**
     * Waits until a MaterialDialog is showing, then returns its content text.
     */
    private static String dialogText() {
        await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
    }

    private static void toast(String expected) {
        await(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Takes the next started intent off the queue and asserts its target class.
     */
    private static Intent started(Class<?> screen) {
        Intent next = HomeTestSupport.started();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void pensionCertificationOfABeneficiaryAndOfAnUnknownPerson() {
        login(ZHANG, "abc123");
        InfoInputActivity a = form(1);
        // Type 1 hides the name row and prefills the logged-in user's number.
        assertEquals(View.GONE, a.findViewById(R.id.layoutName).getVisibility());
        assertEquals(ZHANG, idCard(a).getText().toString());
        // The clear icon empties the field and then hides itself.
        a.findViewById(R.id.imageViewClearIDCard).performClick();
        assertEquals("", idCard(a).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.imageViewClearIDCard).getVisibility());

        // A beneficiary's number passes after a successful face check, toasts success and closes
        // the form.
        submit(a, "450205196001010010");
        answerFace(true);
        toast("认证成功");
        assertTrue(a.isFinishing());

        // A number with no pension record gets the server's dialog, and the form stays open.
        InfoInputActivity b = form(1);
        submit(b, "450206199211110044");
        assertEquals("未查询到该人员的养老待遇信息", dialogText());
        assertFalse(b.isFinishing());
    }

    @Test
    public void injuryCertificationDoneThisYearShowsTheServerPromptAndStays() {
        // Adds a certified record for this number in the current year, so the type-2 check reports
        // it as already done.
        synchronized (rule.server.data) {
            ((ObjectNode) rule.server.data.get("hrss")).withArray("certified").add("450202198708080020|1|" + LocalDate.now().getYear());
        }
        login(ZHANG, "abc123");
        InfoInputActivity a = form(2);
        submit(a, "450202198708080020");
        answerFace(true);
        assertTrue(dialogText().contains("已完成待遇资格认证"));
        assertFalse(a.isFinishing());
    }

    @Test
    public void skillApplyOpensTheResultOrClosesWithTheServerMessage() {
        login(ZHANG, "abc123");
        InfoInputActivity a = form(3);
        // Type 3 locks the ID field to the logged-in user.
        assertFalse(idCard(a).isEnabled());
        // A recreated instance keeps the prefilled number and the hidden clear icon, as after
        // rotation.
        InfoInputActivity rotated = Robolectric.buildActivity(InfoInputActivity.class, a.getIntent()).setup().recreate().get();
        assertEquals(ZHANG, idCard(rotated).getText().toString());
        assertEquals(View.GONE, rotated.findViewById(R.id.imageViewClearIDCard).getVisibility());
        // Submitting the locked number with a passed face check opens SkillApplyActivity with the
        // certificate result.
        submit(a, null);
        answerFace(true);
        S542ResultDto dto = (S542ResultDto) started(SkillApplyActivity.class).getSerializableExtra("S542ResultDto");
        assertEquals("电工", dto.getCertName());

        // The second account has no qualification certificate, so the form toasts the server's
        // message and closes.
        login(WANG, "new456");
        InfoInputActivity b = form(3);
        submit(b, null);
        toast("未查询到您的职业资格证书信息，不符合技能补贴申领条件");
        assertTrue(b.isFinishing());
    }

    @Test
    public void unemployApplyOpensTheH5PageOnlyWhenEligible() {
        // The ineligible account gets the toast, and no activity starts.
        login(WANG, "new456");
        InfoInputActivity a = form(4);
        submit(a, null);
        toast("不符合失业待遇申领条件");
        assertNull(shadowOf(a).getNextStartedActivity());

        // The eligible account passes the face check, opens the unemployment H5 page under the
        // server's base URL, and the form closes.
        login(ZHANG, "abc123");
        InfoInputActivity b = form(4);
        submit(b, null);
        answerFace(true);
        assertEquals(rule.server.baseUrl() + "/h5/shiyeView/shiyedysl.html",
                started(AppSiWebViewActivity.class).getStringExtra("INTENT_PARAM_URL"));
        assertTrue(b.isFinishing());
    }

    @Test
    public void queryChecksEachFieldBeforeOpeningTheH5Page() {
        // Type 5 needs no login and checks in order the name, the ID's presence and then its
        // validity, each with its own toast.
        InfoInputActivity a = form(5);
        EditText name = (EditText) a.findViewById(R.id.editTextName);
        assertEquals(View.GONE, a.findViewById(R.id.imageViewClearName).getVisibility());
        submit(a, null);
        assertEquals(a.getString(R.string.activity_register_name_hint), ShadowToast.getTextOfLatestToast());
        name.setText("张伟");
        submit(a, null);
        assertEquals(a.getString(R.string.insurance_addmod_idcard_hint0), ShadowToast.getTextOfLatestToast());
        // This number fails the ID validity check, so nothing starts.
        submit(a, "450202198503150014");
        assertEquals(a.getString(R.string.insurance_data_err_idcard), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        // The name's clear icon empties the name field.
        a.findViewById(R.id.imageViewClearName).performClick();
        assertEquals("", name.getText().toString());

        // A valid name and number open the query H5 page, and the form closes.
        name.setText("张伟");
        submit(a, ZHANG);
        assertEquals(rule.server.baseUrl() + "/h5/shiyeView/shiyedysearch.html",
                started(AppSiWebViewActivity.class).getStringExtra("INTENT_PARAM_URL"));
        assertTrue(a.isFinishing());
    }
}
