/*
 * Robolectric tests that drive HomeActivity's menu dispatch and check the started activity, toast,
 * dialog or on-screen text. A test either taps a visible entry label through HomeTestSupport.tap
 * or calls executeFunc directly with a type, a code and a title. Several tests edit the rule's
 * server data before logging in and launching, so the self's fields steer which branch the app
 * takes. started() takes the next started intent off Robolectric's queue, so each tap is asserted
 * before the next to keep intents matched to the taps that caused them.
 */
package com.neusoft.gopaylz.home;

import static com.neusoft.gopaylz.home.HomeTestSupport.agreeAndGrant;
import static com.neusoft.gopaylz.base.ServerRule.await;
import static com.neusoft.gopaylz.home.HomeTestSupport.screenText;
import static com.neusoft.gopaylz.home.HomeTestSupport.started;
import static com.neusoft.gopaylz.home.HomeTestSupport.startedClass;
import static com.neusoft.gopaylz.home.HomeTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.neusoft.gopaylz.R;
import com.neusoft.gopaylz.account.LoginActivity;
import com.neusoft.gopaylz.base.ServerRule;
import com.neusoft.gopaylz.base.ui.PrivacyPolicyDialog;
import com.neusoft.gopaylz.hrss.FeeWebviewActivity;
import com.neusoft.gopaylz.insurance.InsuranceAuthInfoActivity;
import com.neusoft.gopaylz.insurance.data.AgentEvent;
import com.neusoft.gopaylz.insurance.data.PersonInfoEntity;
import com.neusoft.gopaylz.insurance.utils.InsuranceUtils;
import com.neusoft.gopaylz.jtcweb.subs.activity.AppSiWebViewActivity;
import com.neusoft.gopaylz.orderscan.OrderScanActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.MessageFormat;

/** Menu taps through HomeActivity.executeFunc. */
@RunWith(RobolectricTestRunner.class)
public class HomeMenuDispatchTest {

    /**
     * Public rule field, as JUnit requires; the tests reach the server data, the launcher and the
     * launched home through t.
     */
    @Rule
    public HomeTestSupport t = new HomeTestSupport();

    /** Logged in as the seed account whose self (person 1001) has field set to value on the server. */
    private HomeActivity launchAs(String field, Object value) {
        // The edit happens under the data's monitor, as every server-data edit in these tests
        // does. putPOJO replaces the field on the first person, so launchAs("auth", false) leaves
        // that self unauthenticated.
        synchronized (t.server.data) {
            ((ObjectNode) t.server.data.withArray("persons").get(0)).putPOJO(field, value);
        }
        // Login and the agreement and permission grant come before launch, so the home starts with
        // a session and taps reach the pages rather than the privacy dialog.
        ServerRule.login("450202198503150013", "abc123");
        agreeAndGrant();
        return t.launch();
    }

    /**
     * Without a stored agreement, every tap on the card-progress entry raises the privacy dialog
     * first.
     */
    @Test
    public void aFirstTapAsksForThePrivacyPolicyUntilAgreedThenThePermissionsThenOpensThePage() {
        t.launch();
        // The loop taps twice, first disagreeing and then agreeing, so the dialog must come back
        // after a disagree, and each button must close it.
        for (int button : new int[]{R.id.buttonDisagree, R.id.buttonAgree}) {
            tap("社保卡制卡进度查询");
            await(() -> ShadowDialog.getLatestDialog() instanceof PrivacyPolicyDialog && ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().findViewById(button).performClick();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        // Agreeing alone is not enough: no permission is granted yet, so the tap ends in the
        // missing-permission toast and no page opens.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("程序无权访问必要权限"));
        // Once permissions are granted as well, the same entry opens the web view page.
        agreeAndGrant();
        tap("社保卡制卡进度查询");
        assertEquals(AppSiWebViewActivity.class.getName(), startedClass());
        // This entry stays closed even with agreement and permissions and answers with the
        // not-open toast.
        tap("医保电子凭证");
        assertEquals(t.home.getString(R.string.main_title_not_open), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachScreenCodeOfTypeOneOpensItsScreen() {
        // An authenticated self, so no auth popup intercepts the codes below.
        HomeActivity home = launchAs("auth", true);
        String[][] codes = {{"1", "hospital.HospitalListActivity"}, {"2", "waiting.IntelligentWaitingActivity"},
                {"3", "paycost.clinic.ClinicPaymentListActivity"}, {"4", "report.ReportListActivity"}, {"5", "inhospital.InHosMainActivity"},
                {"6", "home.OrderManagementActivity"}, {"8", "getoffer.GetOfferListActivity"}, {"9", "insurance.InsuranceQrListActivity"},
                {"11", "hrss.NetCertifyActivity"}, {"12", "hrss.SkillUpActivity"}, {"13", "hrss.UnemployDealActivity"},
                {"40", "siquery.SiQueryActivity"}, {"71", "message.MessageCategoryListActivity"}, {"72", "favorite.FavoriteActivity"}};
        for (String[] code : codes) {
            // Type "1" selects in-app screens; the title argument "t" plays no part in the
            // assertion.
            home.executeFunc("1", code[0], "t");
            assertEquals("com.neusoft.gopaylz." + code[1], startedClass());
        }
        tap("社保缴费");
        assertEquals(FeeWebviewActivity.class.getName(), startedClass());
        // Code 0 is checked by the pager moving to page 1, not by a started activity.
        home.executeFunc("1", "0", "t");
        assertEquals(1, ((ViewPager) home.findViewById(R.id.viewPager)).getCurrentItem());
        // Codes 107, 108 and 109 each only toast a hint pointing to the WeChat official account.
        for (String code : new String[]{"107", "108", "109"}) {
            home.executeFunc("1", code, "t");
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("请在微信公众号中"));
        }
        // Confirming the dialog copies the app name to the clipboard, then toasts that WeChat is
        // not installed on the test device.
        tap("关注微信公众号");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        ClipboardManager clip = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(home.getString(R.string.app_name), clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(home.getString(R.string.settings_wechat_not_install), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aScanOpensYtjLoginForItsCodesAndTheOrderForOthers() {
        HomeActivity home = launchAs("auth", true);
        // The scanner intent is kept so results can be delivered back to home as if the scanner
        // had returned them.
        tap("扫一扫");
        Intent scan = started();
        // A value with the YTJ$$ prefix is passed whole as the ytjCode extra of the next started
        // screen.
        shadowOf(home).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("value", "YTJ$$T1"));
        assertEquals("YTJ$$T1", started().getStringExtra("ytjCode"));
        // Any other value, here an MSO$$ order code, opens OrderScanActivity carrying a serialized
        // MedStoreOrderEntity.
        shadowOf(home).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("value", "MSO$$20240301001"));
        Intent order = started();
        assertEquals(OrderScanActivity.class.getName(), order.getComponent().getClassName());
        assertTrue(order.getExtras().getSerializable("MedStoreOrderEntity") != null);
    }

    @Test
    public void h5EntriesOpenThePageAfterTheLoginTheirTypeAsksFor() {
        // Agreed and granted but not logged in, so each entry shows its own login demand.
        agreeAndGrant();
        t.launch();
        tap("政策法规");
        assertEquals(AppSiWebViewActivity.class.getName(), startedClass());
        // The pension calculation entry requires a login, so LoginActivity starts instead of the
        // page.
        tap("养老待遇测算");
        assertEquals(LoginActivity.class.getName(), startedClass());
        // The flexible-employment payment leaves the app as an ACTION_VIEW on the tax site's host.
        tap("灵活就业人员网上缴费");
        Intent tax = started();
        assertEquals(Intent.ACTION_VIEW, tax.getAction());
        assertEquals("mtax.guangxi.chinatax.gov.cn", tax.getData().getHost());
    }

    @Test
    public void anUnauthenticatedSelfGetsTheNeedAuthPopupLeadingToAuthenticationAndPromptedAgain() {
        HomeActivity home = launchAs("auth", false);
        // The benefit query still opens for an unauthenticated self, with a tokenid parameter in
        // its URL.
        tap("医保待遇查询");
        assertTrue(started().getStringExtra("INTENT_PARAM_URL").contains("?tokenid="));
        // The payment-certificate entry instead shows the need-auth note filled with the self's
        // name.
        tap("职工个人参保缴费证明打印");
        String note = MessageFormat.format(home.getString(R.string.insurance_addmod_auth_req3), "张伟");
        await(() -> screenText().contains(note));
        // Going to authentication hides the note and starts InsuranceAuthInfoActivity with the
        // self's PersonInfoEntity.
        tap(home.getString(R.string.home_auth_goto));
        Intent auth = started();
        assertEquals(InsuranceAuthInfoActivity.class.getName(), auth.getComponent().getClassName());
        assertFalse(screenText().contains(note));
        // The result carries back the same entity, so the self is still unauthenticated
        // afterwards.
        Intent unauth = new Intent().putExtra("personInfoEntity", (PersonInfoEntity) auth.getSerializableExtra("personInfoEntity"));
        String again = MessageFormat.format(home.getString(R.string.insurance_addmod_auth_req), "张伟");
        // An OK result with that entity brings up the prompt again, now with the
        // insurance_addmod_auth_req text.
        shadowOf(home).receiveResult(auth, Activity.RESULT_OK, unauth);
        await(() -> screenText().contains(again));
        tap(home.getString(R.string.home_auth_goto));
        started();
        // The agent event with code 333 and the same data must show the same prompt, so both
        // return paths behave alike.
        home.onAgentEvent(new AgentEvent(333, Activity.RESULT_OK, unauth));
        await(() -> screenText().contains(again));
    }

    @Test
    public void anUninsuredSelfIsToldSoByTheAuthAndPasswordEntries() {
        // sitype false marks the self as uninsured.
        HomeActivity home = launchAs("sitype", false);
        tap("社保卡临时挂失申请");
        await(() -> "暂不支持未参保用户！".equals(ShadowToast.getTextOfLatestToast()));
        // A type 3a call with an H5 URL shows the req2 auth note instead of opening the URL.
        home.executeFunc("3a", "http://h5/a.html", "a");
        await(() -> screenText().contains(MessageFormat.format(home.getString(R.string.insurance_addmod_auth_req2), "张伟")));
    }

    @Test
    public void thePasswordEntryOpensThePageForTheRightSixDigitsOrAfterTheEcardCheck() {
        // authChannel "7" makes the password entries ask for the six-digit card password in a grid
        // dialog.
        HomeActivity home = launchAs("authChannel", "7");
        tap("社保卡临时挂失申请");
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The child at index 1 of the grid is the EditText the digits are typed into.
        EditText keys = (EditText) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.gridPwdView)).getChildAt(1);
        // Appending the digits one by one fills all six; 111111 is rejected with the
        // wrong-password toast.
        for (char c : "111111".toCharArray()) {
            keys.append(String.valueOf(c));
        }
        await(() -> "电子社保卡密码错误，请重试".equals(ShadowToast.getTextOfLatestToast()));
        // The same keys field is reused after the 3p call, and the correct password then opens
        // that call's URL, not the loss-report page.
        home.executeFunc("3p", "http://h5/other.html", "o");
        keys.setText("123456");
        assertTrue(started().getStringExtra("INTENT_PARAM_URL").endsWith("/other.html"));
        // A fresh tap with the correct password opens the entry's own card_lost page.
        tap("社保卡临时挂失申请");
        keys.setText("123456");
        assertTrue(started().getStringExtra("INTENT_PARAM_URL").endsWith("/cardView/card_lost.html"));
        // authChannel "9" plus clearing the cached insurance data makes the next tap fetch the
        // self again, and this channel shows a password-verified row instead of the keypad.
        synchronized (t.server.data) {
            ((ObjectNode) t.server.data.withArray("persons").get(0)).put("authChannel", "9");
        }
        InsuranceUtils.clearInsuranceCache(home);
        tap("社保卡临时挂失申请");
        await(() -> screenText().contains("密码已验证 009"));
        tap("密码已验证 009");
        assertEquals(AppSiWebViewActivity.class.getName(), startedClass());
    }
}
