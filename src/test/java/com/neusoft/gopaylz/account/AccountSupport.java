package com.neusoft.gopaylz.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.neusoft.gopaylz.base.ServerRule;
import com.neusoft.gopaylz.base.http.HttpHelper;
import com.neusoft.gopaylz.base.net.NCallback;
import com.neusoft.gopaylz.base.net.NRestAdapter;
import com.neusoft.gopaylz.base.utils.PasswordUtil;
import com.neusoft.gopaylz.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopaylz.function.account.LoginModel;
import com.neusoft.gopaylz.function.account.net.AccountNetOperate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import retrofit.client.Header;

/** Shared steps of the account-area tests. */
public final class AccountSupport {

    private AccountSupport() {
    }

    /** Logs in at the stand-in server as the login screen does: session cookie kept, LoginModel filled. */
    public static void login(String account, String pwd) {
        final Context ctx = RuntimeEnvironment.getApplication();
        final String[] state = {null};
        new NRestAdapter<>(ctx, HttpHelper.loadBaseHttpUrl(ctx), AccountNetOperate.class)
                .setCookie(new PersistentCookieStore(ctx)).create()
                .login(new AccountNetOperate.LoginRequest(account, PasswordUtil.encryptByRSA(pwd)),
                        new NCallback<AccountNetOperate.LoginResult>(ctx, AccountNetOperate.LoginResult.class) {
                            @Override
                            public void onSuccess(int s, List<Header> h, AccountNetOperate.LoginResult data) {
                                LoginModel.Instance(ctx).saveLogin(data);
                                state[0] = "ok";
                            }

                            @Override
                            public void onFailure(int s, List<Header> h, int code, String msg, Throwable e) {
                                state[0] = msg;
                            }
                        });
        ServerRule.await(() -> state[0] != null);
        if (!"ok".equals(state[0])) {
            throw new AssertionError(state[0]);
        }
    }

    /** The next activity the given one started, checked against the expected class. */
    public static Intent next(Activity from, Class<?> expected) {
        Intent i = shadowOf(from).getNextStartedActivity();
        if (i == null || !expected.getName().equals(i.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + ", got " + i);
        }
        return i;
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands a finished child's result back to its parent. */
    public static void returnResult(Activity parent, Intent request, Activity child) {
        shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The first view under root whose text starts with the prefix, or null. */
    public static View withText(View root, String prefix) {
        if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(prefix)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = withText(((ViewGroup) root).getChildAt(i), prefix);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }
}
