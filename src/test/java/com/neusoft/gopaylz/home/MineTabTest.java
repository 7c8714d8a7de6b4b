/*
 * Robolectric tests of HomeActivity's Mine tab, reached through selectTab with MAIN_TAB_POS_MINE,
 * in logged-out and logged-in states. They check texts read from every window by screenText, the
 * activity each row starts, and a logout through SettingsActivity followed by a login as a second
 * account.
 */
package com.neusoft.gopaylz.home;

import static com.neusoft.gopaylz.base.ServerRule.await;
import static com.neusoft.gopaylz.home.HomeTestSupport.startedClass;
import static com.neusoft.gopaylz.home.HomeTestSupport.screenText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;

import com.neusoft.gopaylz.R;
import com.neusoft.gopaylz.account.LoginActivity;
import com.neusoft.gopaylz.account.RegisterActivity;
import com.neusoft.gopaylz.base.ServerRule;
import com.neusoft.gopaylz.base.http.HttpHelper;
import com.neusoft.gopaylz.base.ui.PrivacyPolicyDialog;
import com.neusoft.gopaylz.base.utils.StringUtil;
import com.neusoft.gopaylz.insurance.utils.InsuranceUtils;
import com.neusoft.gopaylz.settings.SettingsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MineTabTest {

    /**
     * Public rule field, as JUnit requires; it supplies the launcher, the controller and the
     * server.
     */
    @Rule
    public HomeTestSupport t = new HomeTestSupport();

    @Test
    public void loggedOutMineOffersLoginAndRegisterAfterThePrivacyPolicyAndThePermissions() {
        t.launch();
        t.selectTab(HomeActivity.MAIN_TAB_POS_MINE);
        // screenText puts one text per line, so this requires the not-logged-in label, login and
        // register to appear consecutively.
        assertTrue(screenText().contains("未登录\n登录\n注册"));
        // The first register tap goes through the privacy dialog. Agreeing without permissions
        // toasts, then starts the system permission request, seen as the REQUEST_PERMISSIONS
        // action.
        HomeTestSupport.tap("注册");
        await(() -> ShadowDialog.getLatestDialog() instanceof PrivacyPolicyDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonAgree).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("程序无权访问必要权限"));
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", HomeTestSupport.started().getAction());
        HomeTestSupport.agreeAndGrant();
        // With agreement and permissions stored, register and login open their own activities.
        HomeTestSupport.tap("注册");
        assertEquals(RegisterActivity.class.getName(), startedClass());
        HomeTestSupport.tap("登录");
        assertEquals(LoginActivity.class.getName(), startedClass());
    }

    @Test
    public void loggedInMineShowsTheUserAndEveryRowOpensItsScreen() {
        ServerRule.login("450202198503150013", "abc123");
        HomeTestSupport.agreeAndGrant();
        HomeActivity home = t.launch();
        t.selectTab(HomeActivity.MAIN_TAB_POS_MINE);
        // The name line is followed by the ID number as StringUtil masks it.
        assertTrue(screenText().contains("张伟\n" + StringUtil.getMaskedIdNo("450202198503150013")));
        // The drawable resource ids show the level-1 badge and the male avatar chosen for the seed
        // account.
        assertEquals(R.drawable.pic_user_level_1,
                shadowOf(((ImageView) home.findViewById(R.id.imageViewLevel)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.pic_man,
                shadowOf(((ImageView) home.findViewById(R.id.imageViewName)).getDrawable()).getCreatedFromResId());
        // Each row id with the activity its click must start; both the avatar and the account
        // label lead to account settings.
        Object[][] rows = {{R.id.imageViewName, "account.AccountSettingActivity"}, {R.id.textViewAccLabel, "account.AccountSettingActivity"},
                {R.id.layoutFamilyMember, "insurance.InsuranceManagementActivity"}, {R.id.layoutSiPwd, "insurance.InsurancePwdEntryActivity"},
                {R.id.layoutLicence, "jtcweb.subs.activity.AppSiWebViewActivity"}, {R.id.layoutCouponCenter, "coupon.CouponCenterActivity"},
                {R.id.layoutAddress, "address.AddressManagementActivity"}, {R.id.layoutOrders, "home.OrderManagementActivity"},
                {R.id.layoutMyFavorite, "favorite.FavoriteActivity"}, {R.id.layoutScan, "orderscan.ScannerActivity"},
                {R.id.layoutMsgCenter, "message.MessageCategoryListActivity"}, {R.id.layoutFeedback, "aboutus.FeedbackActivity"},
                {R.id.layoutSettings, "settings.SettingsActivity"}};
        // Each click is asserted before the next, so every started intent is matched to its own
        // row.
        for (Object[] row : rows) {
            home.findViewById((Integer) row[0]).performClick();
            assertEquals("com.neusoft.gopaylz." + row[1], startedClass());
        }
        // The share dialog must close when its layoutBg background is clicked.
        home.findViewById(R.id.buttonShare).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        share.findViewById(R.id.layoutBg).performClick();
        assertFalse(share.isShowing());
        // The phone row opens the dialer with the accinfo_tel number rather than calling it.
        home.findViewById(R.id.layoutTel).performClick();
        Intent dial = HomeTestSupport.started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + home.getString(R.string.accinfo_tel), dial.getDataString());
    }

    @Test
    public void logoutInSettingsLeavesMineLoggedOutWithoutASessionAndAnotherAccountCanLogIn() {
        ServerRule.login("450202198503150013", "abc123");
        HomeTestSupport.agreeAndGrant();
        HomeActivity home = t.launch();
        t.selectTab(HomeActivity.MAIN_TAB_POS_MINE);
        // Waits until the self is loaded, so the logout has a session to clear.
        await(() -> InsuranceUtils.getSelf(home) != null);
        home.findViewById(R.id.layoutSettings).performClick();
        // Robolectric does not run started activities, so the settings intent is built into a live
        // activity here.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, HomeTestSupport.started()).setup().get();
        HomeTestSupport.tap(settings.getString(R.string.mine_logout));
        assertTrue(settings.isFinishing());
        // Logout must both empty the self cache and bring back the logged-out row texts.
        await(() -> InsuranceUtils.getSelf(home) == null && screenText().contains("未登录\n登录\n注册"));

        // After logout, a request to the base URL yields -1, the result this test expects without
        // a session.
        assertEquals(-1, ServerRule.doCallCode(home, HttpHelper.loadBaseHttpUrl(home)));

        ServerRule.login("450203199002020027", "new456");
        // Pausing and resuming makes the tab reload, now showing the second account's name and
        // masked ID.
        t.controller.pause().resume();
        await(() -> screenText().contains("王芳\n" + StringUtil.getMaskedIdNo("450203199002020027")));
    }
}
