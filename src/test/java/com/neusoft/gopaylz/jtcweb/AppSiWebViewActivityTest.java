/*
 * Tests AppSiWebViewActivity: its start helpers, the native handlers the page calls through the
 * JavaScript bridge, and back navigation. A plain host activity is built before each test. The
 * start helpers launch from it, and next builds the web activity from the intent the host started.
 * Native answers reach the page as "javascript:" URLs loaded into the TenWebView, so js reads the
 * web view's last loaded URL to see the latest answer. call invokes a handler through the
 * registered bridge object and then runs pending main-looper work, so answers posted there are in
 * place before the assertions.
 */
package com.neusoft.gopaylz.jtcweb;

import static com.neusoft.gopaylz.base.ServerRule.await;
import static com.neusoft.gopaylz.base.ServerRule.login;
import static com.neusoft.gopaylz.jtcweb.H5Support.ZHANG;
import static com.neusoft.gopaylz.jtcweb.H5Support.answerFace;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.neusoft.gopaylz.R;
import com.neusoft.gopaylz.account.LoginActivity;
import com.neusoft.gopaylz.base.ServerRule;
import com.neusoft.gopaylz.function.account.LoginModel;
import com.neusoft.gopaylz.insurance.InsuranceQrListActivity;
import com.neusoft.gopaylz.insurance.data.PersonInfoEntity;
import com.neusoft.gopaylz.insurance.utils.InsuranceUtils;
import com.neusoft.gopaylz.jtcweb.subs.activity.AppSiWebViewActivity;
import com.neusoft.gopaylz.jtcweb.subs.view.RootTenView;
import com.neusoft.si.j2clib.webview.views.TenWebView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppSiWebViewActivityTest {
    private static final String URL = "http://127.0.0.1/h5/page.html";
    private Activity host;

    @Rule
    public ServerRule rule = new ServerRule();

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each start must be followed by
     * exactly one next.
     */
    private AppSiWebViewActivity next() {
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(AppSiWebViewActivity.class, intent).setup().get();
    }

    private AppSiWebViewActivity page() {
        AppSiWebViewActivity.startJ2CActivity(host, URL, "page", false);
        return next();
    }

    private static String js(AppSiWebViewActivity a) {
        return shadowOf(a.tenViewNow.getTenWebView()).getLastLoadedUrl();
    }

    /** The page calls a native method through the bridge object. */
    private static void call(AppSiWebViewActivity a, String name, String data) {
        TenWebView web = a.tenViewNow.getTenWebView();
        ((TenWebView) shadowOf(web).getJavascriptInterface(TenWebView.BRIDGE)).callHandler(name, data);
        // Idling the main looper runs the work the handler posted, so a synchronous answer is
        // already loaded when call returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Child 0 of RootTenView is the title bar. It shows the given title, and passing true as the
     * fourth argument hides it (GONE).
     */
    @Test
    public void startJ2CActivityLoadsTheUrlWithOrWithoutTitle() {
        AppSiWebViewActivity.startJ2CActivity(host, URL, "电子证照");
        AppSiWebViewActivity a = next();
        assertTrue(a.tenViewNow instanceof RootTenView);
        assertEquals(URL, js(a));
        TextView title = (TextView) a.tenViewNow.getChildAt(0);
        assertEquals("电子证照", title.getText().toString());
        assertEquals(View.VISIBLE, title.getVisibility());

        AppSiWebViewActivity.startJ2CActivity(host, URL, "电子证照", true);
        assertEquals(View.GONE, next().tenViewNow.getChildAt(0).getVisibility());
    }

    /**
     * With no selected person, or with the flag false, the URL is passed on unchanged. With a
     * saved person and the flag true, tokenid, aac002 (the ID number) and aac003 (the UTF-8
     * percent-encoded name) are appended as a query.
     */
    @Test
    public void startActivityWithParamsAppendsTheSelectedPerson() {
        login(ZHANG, "abc123");
        AppSiWebViewActivity.startActivityWithParams(host, URL, "t", true);
        assertEquals(URL, shadowOf(host).getNextStartedActivity().getStringExtra("INTENT_PARAM_URL"));

        PersonInfoEntity person = new PersonInfoEntity();
        person.setName("李娜");
        person.setIdCardNo("450202198708080020");
        InsuranceUtils.saveInsurance(host, person);
        AppSiWebViewActivity.startActivityWithParams(host, URL, "t", true);
        assertEquals(URL + "?tokenid=" + LoginModel.readLoginAuthDTO().getToken()
                        + "&aac002=450202198708080020&aac003=%E6%9D%8E%E5%A8%9C",
                shadowOf(host).getNextStartedActivity().getStringExtra("INTENT_PARAM_URL"));
        AppSiWebViewActivity.startActivityWithParams(host, URL, "t", false);
        assertEquals(URL, shadowOf(host).getNextStartedActivity().getStringExtra("INTENT_PARAM_URL"));
    }

    /**
     * The login handler answers 'yes'. The token handler's answer combines the token with the
     * logged-in person. The saved pnum "450200000001|1" appears split at '|': its first part
     * becomes personNo in familyexpand and its second part becomes insureIdentity.
     */
    @Test
    public void tokenAndLoginHandlersAnswerThePage() {
        login(ZHANG, "abc123");
        LoginModel.Instance(host).saveSelectPnum("450200000001|1");
        AppSiWebViewActivity a = page();
        call(a, "Native.requestISLogin", "");
        assertEquals("javascript:J2C.requestISLoginSuccessed('yes')", js(a));

        call(a, "Native.requestGetToken4Nanning", "");
        String prefix = "javascript:J2C.onGetTokenSuccessed4NanNing('";
        assertTrue(js(a).startsWith(prefix));
        // Cutting off the prefix and the last two characters, "')", leaves exactly the JSON
        // argument passed to the page function.
        JSONObject answer = JSONObject.parseObject(js(a).substring(prefix.length(), js(a).length() - 2));
        assertEquals(LoginModel.readLoginAuthDTO().getToken(), answer.getString("token"));
        JSONObject person = answer.getJSONObject("personInfo");
        assertEquals("张伟", person.getString("name"));
        assertEquals("bearer", person.getString("token_type"));
        assertEquals("1", person.getString("insureIdentity"));
        JSONObject family = person.getJSONArray("familyexpand").getJSONObject(0);
        assertEquals(ZHANG, family.getString("aid"));
        assertEquals("450200000001", family.getString("personNo"));
        assertEquals("l2", family.getString("authLevel"));
    }

    /**
     * A passed face check answers '1', and pressing fail answers '0' at once. A name that does not
     * match the ID number answers '0' with the server's mismatch toast. An empty name answers '0'
     * with insurance_auth_face_token_err and never shows the face dialog.
     */
    @Test
    public void certificationsAnswerOneOnPassAndZeroOnCancelOrFailure() {
        AppSiWebViewActivity a = page();
        String lina = "{\"name\":\"李娜\",\"idNumber\":\"450202198708080020\"}";
        call(a, "Native.requestInjuryCertification", lina);
        answerFace(true);
        await(() -> js(a).equals("javascript:J2C.requestInjuryCertificationSuccessed('1')"));

        call(a, "Native.requestInjuryCertification", lina);
        answerFace(false);
        assertEquals("javascript:J2C.requestInjuryCertificationSuccessed('0')", js(a));

        call(a, "Native.requestPensionCertification", "{\"name\":\"李四\",\"idNumber\":\"450202198708080020\"}");
        answerFace(true);
        await(() -> js(a).equals("javascript:J2C.requestPensionCertificationSuccessed('0')"));
        assertEquals("人脸核验未通过：姓名与身份证号不符", ShadowToast.getTextOfLatestToast());

        call(a, "Native.requestInjuryCertification", "{\"name\":\"\",\"idNumber\":\"450202198708080020\"}");
        await(() -> js(a).equals("javascript:J2C.requestInjuryCertificationSuccessed('0')"));
        assertEquals(a.getString(R.string.insurance_auth_face_token_err), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Without login the handler opens LoginActivity. Logging in afterwards starts
     * InsuranceQrListActivity with no second call from the page.
     */
    @Test
    public void familyMemberOpensTheEcardListAfterLogin() {
        AppSiWebViewActivity a = page();
        call(a, "Native.requestESSCFamilyMember", "");
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        login(ZHANG, "abc123");
        assertEquals(InsuranceQrListActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * On the root page the first back press only shows the toast, and a second press finishes the
     * activity.
     */
    @Test
    public void backTwiceLeavesTheRootPage() {
        AppSiWebViewActivity a = page();
        a.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
