package com.neusoft.gopaylz.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.neusoft.gopaylz.R;
import com.neusoft.gopaylz.base.ServerRule;
import com.neusoft.gopaylz.function.account.LoginModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The server's checks behind the phone and password screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountRoutesTest {

    @Rule
    public ServerRule rule = new ServerRule();

    private static void submit(Activity a, int button, String expectedToast, int[] fields, String... values) {
        ShadowToast.reset();
        for (int i = 0; i < fields.length; i++) {
            ((EditText) a.findViewById(fields[i])).setText(values[i]);
        }
        a.findViewById(button).performClick();
        ServerRule.await(() -> expectedToast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void phoneMustBeNewAndFree() {
        AccountSupport.login("450203199002020027", "new456");
        Activity a = AccountSupport.start(ModPhoneActivity.class, null);
        int[] phone = {R.id.editTextPhone};
        submit(a, R.id.buttonSave, a.getString(R.string.account_phone_hint), phone, "1380772");
        submit(a, R.id.buttonSave, "该手机号码已被其他账号绑定", phone, "13807721234");
        assertFalse(a.isFinishing());
        submit(a, R.id.buttonSave, a.getString(R.string.account_mod_success), phone, "13977001122");
        assertTrue(a.isFinishing());
        assertEquals("13977001122", LoginModel.getLoginPhone());
    }

    @Test
    public void passwordChangeChecksTheOldOneAndTheRules() {
        AccountSupport.login("450202198503150013", "abc123");
        Activity a = AccountSupport.start(ModPwdActivity.class, null);
        int[] fields = {R.id.editTextOldPwd, R.id.editTextNewPwd};
        submit(a, R.id.buttonSave, "原密码错误", fields, "abc124", "xyz789");
        submit(a, R.id.buttonSave, "新密码须为6-20位字母和数字的组合", fields, "abc123", "123456");
        submit(a, R.id.buttonSave, a.getString(R.string.account_mod_success), fields, "abc123", "xyz789");
        assertTrue(a.isFinishing());
        AccountSupport.login("450202198503150013", "xyz789");
    }
}
