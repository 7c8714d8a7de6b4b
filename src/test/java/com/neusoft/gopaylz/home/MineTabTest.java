package com.neusoft.gopaylz.home;

import static com.neusoft.gopaylz.home.HomeTestSupport.await;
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
import com.neusoft.gopaylz.aboutus.FeedbackActivity;
import com.neusoft.gopaylz.account.AccountSettingActivity;
import com.neusoft.gopaylz.account.LoginActivity;
import com.neusoft.gopaylz.account.RegisterActivity;
import com.neusoft.gopaylz.address.AddressManagementActivity;
import com.neusoft.gopaylz.base.ui.PrivacyPolicyDialog;
import com.neusoft.gopaylz.base.utils.StringUtil;
import com.neusoft.gopaylz.coupon.CouponCenterActivity;
import com.neusoft.gopaylz.favorite.FavoriteActivity;
import com.neusoft.gopaylz.insurance.InsuranceManagementActivity;
import com.neusoft.gopaylz.insurance.InsurancePwdEntryActivity;
import com.neusoft.gopaylz.jtcweb.subs.activity.AppSiWebViewActivity;
import com.neusoft.gopaylz.message.MessageCategoryListActivity;
import com.neusoft.gopaylz.orderscan.ScannerActivity;
import com.neusoft.gopaylz.settings.SettingsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MineTabTest {

    @Rule
    public HomeTestSupport t = new HomeTestSupport();

    @Test
    public void loggedOutMineOffersLoginAndRegisterAfterThePrivacyPolicyAndThePermissions() {
        HomeActivity home = t.launch();
        t.selectTab(HomeActivity.MAIN_TAB_POS_MINE);
        assertTrue(screenText().contains("未登录\n登录\n注册"));
        HomeTestSupport.tap("注册");
        await(() -> ShadowDialog.getLatestDialog() instanceof PrivacyPolicyDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonAgree).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("程序无权访问必要权限"));
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", HomeTestSupport.started().getAction());
        HomeTestSupport.agreeAndGrant();
        HomeTestSupport.tap("注册");
        assertEquals(RegisterActivity.class.getName(), startedClass());
        HomeTestSupport.tap("登录");
        assertEquals(LoginActivity.class.getName(), startedClass());
    }

    @Test
    public void loggedInMineShowsTheUserAndEveryRowOpensItsScreen() {
        HomeTestSupport.login("450202198503150013", "abc123");
        HomeTestSupport.agreeAndGrant();
        HomeActivity home = t.launch();
        t.selectTab(HomeActivity.MAIN_TAB_POS_MINE);
        assertTrue(screenText().contains("张伟\n" + StringUtil.getMaskedIdNo("450202198503150013")));
        assertEquals(R.drawable.pic_user_level_1,
                shadowOf(((ImageView) home.findViewById(R.id.imageViewLevel)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.pic_man,
                shadowOf(((ImageView) home.findViewById(R.id.imageViewName)).getDrawable()).getCreatedFromResId());
        Object[][] rows = {{R.id.imageViewName, AccountSettingActivity.class}, {R.id.textViewAccLabel, AccountSettingActivity.class},
                {R.id.layoutFamilyMember, InsuranceManagementActivity.class}, {R.id.layoutSiPwd, InsurancePwdEntryActivity.class},
                {R.id.layoutLicence, AppSiWebViewActivity.class}, {R.id.layoutCouponCenter, CouponCenterActivity.class},
                {R.id.layoutAddress, AddressManagementActivity.class}, {R.id.layoutOrders, OrderManagementActivity.class},
                {R.id.layoutMyFavorite, FavoriteActivity.class}, {R.id.layoutScan, ScannerActivity.class},
                {R.id.layoutMsgCenter, MessageCategoryListActivity.class}, {R.id.layoutFeedback, FeedbackActivity.class},
                {R.id.layoutSettings, SettingsActivity.class}};
        for (Object[] row : rows) {
            home.findViewById((Integer) row[0]).performClick();
            assertEquals(((Class<?>) row[1]).getName(), startedClass());
        }
        home.findViewById(R.id.buttonShare).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        share.findViewById(R.id.layoutBg).performClick();
        assertFalse(share.isShowing());
        home.findViewById(R.id.layoutTel).performClick();
        Intent dial = HomeTestSupport.started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + home.getString(R.string.accinfo_tel), dial.getDataString());
    }
}
