package com.neusoft.gopaylz.jtcweb;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.neusoft.gopaylz.base.ServerRule;

import org.robolectric.shadows.ShadowAlertDialog;

/** Shared by the H5 and HRSS tests: the accounts, the face dialog. */
public final class H5Support {
    public static final String ZHANG = "450202198503150013";
    public static final String WANG = "450203199002020027";

    private H5Support() {
    }

    /** Waits for the face-verification dialog and passes (true) or cancels (false) it. */
    public static void answerFace(boolean pass) {
        ServerRule.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(pass ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
