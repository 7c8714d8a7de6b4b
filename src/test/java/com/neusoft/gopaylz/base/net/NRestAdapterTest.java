package com.neusoft.gopaylz.base.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.neusoft.gopaylz.base.ServerRule;
import com.neusoft.gopaylz.base.utils.PasswordUtil;
import com.neusoft.gopaylz.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopaylz.function.account.net.AccountNetOperate;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import retrofit.client.Header;
import retrofit.http.POST;

@RunWith(RobolectricTestRunner.class)
public class NRestAdapterTest {

    @Rule
    public ServerRule rule = new ServerRule();

    interface Session {
        @POST("/account/v1.0/logout.do")
        void logout(NCallback<String> callback);
    }

    /** Collects one answer: the data, or the failure's error code and message. */
    static class Result<T> extends NCallback<T> {
        volatile boolean done;
        T data;
        int code;
        String msg;

        Result(Class<T> type) {
            super(RuntimeEnvironment.getApplication(), type);
        }

        @Override
        public void onSuccess(int statusCode, List<Header> headers, T data) {
            this.data = data;
            done = true;
        }

        @Override
        public void onFailure(int statusCode, List<Header> headers, int errorCode, String msg, Throwable error) {
            this.code = errorCode;
            this.msg = msg;
            done = true;
        }

        Result<T> await() {
            ServerRule.await(() -> done);
            return this;
        }
    }

    @Test
    public void cookieSessionErrorsAndNoNetwork() {
        Context ctx = RuntimeEnvironment.getApplication();
        PersistentCookieStore cookies = new PersistentCookieStore(ctx);
        AccountNetOperate account = new NRestAdapter<>(ctx, rule.server.baseUrl(), AccountNetOperate.class)
                .setCookie(cookies).create();
        Result<AccountNetOperate.LoginResult> login = new Result<>(AccountNetOperate.LoginResult.class);
        account.login(new AccountNetOperate.LoginRequest("450203199002020027", PasswordUtil.encryptByRSA("new456")), login);
        assertEquals("王芳", login.await().data.name);

        Session session = new NRestAdapter<>(ctx, rule.server.baseUrl(), Session.class).setCookie(cookies).create();
        Result<String> out = new Result<>(String.class);
        session.logout(out);
        assertEquals("OK", out.await().data);

        Result<String> again = new Result<>(String.class);
        session.logout(again);
        again.await();
        assertEquals(-1, again.code);
        assertEquals("未登录或登录已超时，请重新登录", again.msg);

        rule.server.stop();
        Result<String> down = new Result<>(String.class);
        session.logout(down);
        assertTrue(Math.abs(down.await().code) > 9);

        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertNull(new NRestAdapter<>(ctx, rule.server.baseUrl(), Session.class).create());
    }
}
