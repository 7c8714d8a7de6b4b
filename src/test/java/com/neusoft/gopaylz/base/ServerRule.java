package com.neusoft.gopaylz.base;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import com.neusoft.gopaylz.R;
import com.neusoft.gopaylz.account.LoginActivity;
import com.neusoft.gopaylz.base.http.HttpHelper;
import com.neusoft.gopaylz.base.net.NCallback;
import com.neusoft.gopaylz.base.net.NRestAdapter;
import com.neusoft.gopaylz.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopaylz.function.account.LoginManager;
import com.neusoft.gopaylz.insurance.net.InsuranceNetOperate;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import retrofit.client.Header;

import stubserver.StubServer;

/** The tests' shared steps: the stand-in server with everything pointed at it, waiting on the main looper, login. */
public class ServerRule extends ExternalResource {

    private static final String[] URLS = {HttpHelper.PROPERTY_BASE_URL, HttpHelper.PROPERTY_CMCL_URL,
            "identifyauth.baseUrl", "biap.baseUrl"};

    public StubServer server;

    @Override
    protected void before() throws Throwable {
        server = start();
        LoginManager.onLoginFinished(); // logged out: drops an action an earlier test left waiting for a login
    }

    @Override
    protected void after() {
        stop(server);
    }

    /** Starts the server and points the app, its H5 pages, the identity-auth SDK and Biap (read at the application's start) at it. */
    public static StubServer start() throws IOException {
        StubServer server = StubServer.start(0);
        for (String url : URLS) {
            System.setProperty(url, server.baseUrl());
        }
        System.setProperty(HttpHelper.PROPERTY_CMCL_URL, server.baseUrl() + "/h5");
        return server;
    }

    public static void stop(StubServer server) {
        server.stop();
        for (String url : URLS) {
            System.clearProperty(url);
        }
    }

    /** Runs the main looper, its clock moving on, until done holds (fails after 10 s). */
    public static void await(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.yield();
        }
    }

    /** The error code that a .do call (getTcoreToken) to baseUrl gets with the app's cookie store; 1 when it succeeds. */
    public static int doCallCode(Context ctx, String baseUrl) {
        final int[] code = {0};
        new NRestAdapter<>(ctx, baseUrl, InsuranceNetOperate.class).setCookie(new PersistentCookieStore(ctx)).create()
                .getTcoreToken(new NCallback<String>(ctx, String.class) {
                    @Override
                    public void onSuccess(int statusCode, List<Header> headers, String data) {
                        code[0] = 1;
                    }

                    @Override
                    public void onFailure(int statusCode, List<Header> headers, int errorCode, String msg, Throwable error) {
                        code[0] = errorCode;
                    }
                });
        await(() -> code[0] != 0);
        return code[0];
    }

    /** Logs in through the login screen (waits until it closes). */
    public static void login(String account, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editTextAccount)).setText(account);
        ((EditText) login.findViewById(R.id.editTextPwd)).setText(password);
        login.findViewById(R.id.buttonLogin).performClick();
        await(login::isFinishing);
    }
}
