package com.neusoft.gopaylz.home;

import static com.neusoft.gopaylz.base.ServerRule.await;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.neusoft.gopaylz.R;
import com.neusoft.gopaylz.base.ServerRule;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The home tests' rule: the stand-in server (ServerRule), the launcher, taps and the texts on screen. */
public class HomeTestSupport extends ServerRule {

    public ActivityController<HomeActivity> controller;
    public HomeActivity home;

    public static Application app() {
        return RuntimeEnvironment.getApplication();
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
