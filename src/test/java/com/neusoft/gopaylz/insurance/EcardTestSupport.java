package com.neusoft.gopaylz.insurance;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.neusoft.gopaylz.base.ServerRule;
import com.neusoft.gopaylz.base.http.HttpHelper;
import com.neusoft.gopaylz.base.net.NCallback;
import com.neusoft.gopaylz.base.net.NRestAdapter;
import com.neusoft.gopaylz.base.utils.PasswordUtil;
import com.neusoft.gopaylz.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopaylz.function.account.LoginModel;
import com.neusoft.gopaylz.function.account.net.AccountNetOperate;
import com.neusoft.gopaylz.insurance.data.PersonInfoEntity;
import com.neusoft.si.base.core.utils.JsonUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import retrofit.client.Header;
import stubserver.StubServer;

/** Shared steps of the e-card tests: log in at the stand-in server, find and press dialog buttons. */
final class EcardTestSupport {

    static final String ZHANG = "450202198503150013";

    private EcardTestSupport() {
    }

    static void login(String account, String pwd) {
        final Context ctx = RuntimeEnvironment.getApplication();
        final boolean[] done = {false};
        new NRestAdapter<>(ctx, HttpHelper.loadBaseHttpUrl(ctx), AccountNetOperate.class).setCookie(new PersistentCookieStore(ctx))
                .create().login(new AccountNetOperate.LoginRequest(account, PasswordUtil.encryptByRSA(pwd)),
                        new NCallback<AccountNetOperate.LoginResult>(ctx, AccountNetOperate.LoginResult.class) {
                            @Override
                            public void onSuccess(int s, List<Header> h, AccountNetOperate.LoginResult data) {
                                LoginModel.Instance(ctx).saveLogin(data);
                                done[0] = true;
                            }

                            @Override
                            public void onFailure(int s, List<Header> h, int code, String msg, Throwable e) {
                                throw new AssertionError(msg);
                            }
                        });
        ServerRule.await(() -> done[0]);
    }

    /** The person as the server holds it. */
    static ObjectNode person(StubServer server, String id) {
        for (JsonNode p : server.data.withArray("persons")) {
            if (p.path("id").asText().equals(id)) {
                return (ObjectNode) p;
            }
        }
        throw new AssertionError(id);
    }

    /** The person as the app receives it. */
    static PersonInfoEntity entity(StubServer server, String id) throws Exception {
        return JsonUtil.decode(person(server, id).toString(), PersonInfoEntity.class);
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static Intent startedBy(Activity activity, Class<?> expected) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started", next);
        if (!expected.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("started " + next.getComponent().getClassName());
        }
        return next;
    }

    /** Waits for the latest AlertDialog whose title is that text (the stand-ins' dialogs) and returns it. */
    static AlertDialog awaitAlert(String title) {
        ServerRule.await(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && title.equals(String.valueOf(shadowOf(d).getTitle()));
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses the sign service's choice for that action type. */
    static void chooseEssc(String route, String actionType) {
        if (!click(awaitAlert(route).getWindow().getDecorView(), actionType)) {
            throw new AssertionError("no choice " + actionType);
        }
    }

    static void passFace() {
        awaitAlert("刷脸认证").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static boolean click(View v, String suffix) {
        if (v instanceof TextView && v.isClickable() && ((TextView) v).getText().toString().endsWith(suffix)) {
            return v.performClick();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (click(((ViewGroup) v).getChildAt(i), suffix)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The content of the latest shown MaterialDialog, or null. */
    static String materialContent() {
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            Dialog d = ShadowDialog.getShownDialogs().get(i);
            if (d instanceof MaterialDialog && d.isShowing()) {
                return String.valueOf(((MaterialDialog) d).getContentView().getText());
            }
        }
        return null;
    }
}
