package com.neusoft.gopaylz.home;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.neusoft.gopaylz.R;
import com.neusoft.gopaylz.account.LoginActivity;
import com.neusoft.gopaylz.base.http.HttpHelper;
import com.neusoft.gopaylz.function.account.LoginManager;
import com.neusoft.gopaylz.function.account.LoginModel;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** The home tests' rule: the stand-in server, the launcher, the main looper with its clock, login, taps. */
public class HomeTestSupport extends ExternalResource {

    public StubServer server;
    public ActivityController<HomeActivity> controller;
    public HomeActivity home;

    @Override
    protected void before() throws Throwable {
        server = StubServer.start(0);
        System.setProperty(HttpHelper.PROPERTY_BASE_URL, server.baseUrl());
        System.setProperty(HttpHelper.PROPERTY_CMCL_URL, server.baseUrl() + "/h5");
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty(HttpHelper.PROPERTY_BASE_URL);
        System.clearProperty(HttpHelper.PROPERTY_CMCL_URL);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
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

    /** Starts the launcher and waits until its menus show. */
    public HomeActivity launch() {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        await(() -> home.findViewById(R.id.imageViewIcon) != null);
        return home;
    }

    /** Taps the tab at pos and draws frames until its page has slid into view. */
    public void selectTab(int pos) {
        ((TabLayout) home.findViewById(R.id.tabLayout)).getTabAt(pos).view.performClick();
        View screen = home.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        View pager = home.findViewById(R.id.viewPager);
        await(() -> {
            screen.draw(canvas);
            return pager.getScrollX() == pos * pager.getWidth();
        });
    }

    /** Logs in through the login screen. */
    public static void login(String account, String password) {
        LoginManager.startUnionLogin(app());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started()).setup().get();
        ((EditText) login.findViewById(R.id.editTextAccount)).setText(account);
        ((EditText) login.findViewById(R.id.editTextPwd)).setText(password);
        login.findViewById(R.id.buttonLogin).performClick();
        await(LoginModel::hasLogin);
    }

    /** The privacy policy agreed and the four permissions granted, as after a first use. */
    public static void agreeAndGrant() {
        app().getSharedPreferences("init", Context.MODE_PRIVATE).edit().putString("PRIVACY_POLICY_FLAG", "1").commit();
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
    }

    /** Clicks the clickable view around the first shown text equal to text, in any window. */
    public static void tap(String text) {
        View v = null;
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            v = v != null ? v : findText(root, text);
        }
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** The texts on screen (every window), one per line. */
    public static String screenText() {
        StringBuilder out = new StringBuilder();
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            texts(root, out);
        }
        return out.toString();
    }

    /** The next activity the app started (waits for it). */
    public static Intent started() {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return next[0];
    }

    public static String startedClass() {
        return started().getComponent().getClassName();
    }

    private static View findText(View v, String text) {
        View hit = v.isShown() && v instanceof TextView && text.contentEquals(((TextView) v).getText()) ? v : null;
        for (int i = 0; hit == null && v.isShown() && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            hit = findText(((ViewGroup) v).getChildAt(i), text);
        }
        return hit;
    }

    private static void texts(View v, StringBuilder out) {
        if (v.isShown() && v.getGlobalVisibleRect(new Rect())) {
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                out.append(((TextView) v).getText()).append('\n');
            }
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
