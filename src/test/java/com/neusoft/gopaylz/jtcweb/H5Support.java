package com.neusoft.gopaylz.jtcweb;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.neusoft.gopaylz.R;
import com.neusoft.gopaylz.account.LoginActivity;
import com.neusoft.gopaylz.function.account.LoginModel;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Shared by the H5 and HRSS tests: the stand-in server, waiting on the main looper, login, the face dialog. */
public final class H5Support {
    public static final String ZHANG = "450202198503150013";
    public static final String WANG = "450203199002020027";

    private H5Support() {
    }

    public static StubServer startServer() throws Exception {
        StubServer server = StubServer.start(0);
        System.setProperty("gopaylz.baseUrl", server.baseUrl());
        System.setProperty("gopaylz.cmclUrl", server.baseUrl() + "/h5");
        return server;
    }

    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Logs in through the login screen. */
    public static void login(String account, String password) {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        ((EditText) login.findViewById(R.id.editTextAccount)).setText(account);
        ((EditText) login.findViewById(R.id.editTextPwd)).setText(password);
        ((Button) login.findViewById(R.id.buttonLogin)).performClick();
        until(LoginModel::hasLogin);
        controller.pause().stop().destroy();
    }

    /** Waits for the face-verification dialog and passes (true) or cancels (false) it. */
    public static void answerFace(boolean pass) {
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(pass ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
