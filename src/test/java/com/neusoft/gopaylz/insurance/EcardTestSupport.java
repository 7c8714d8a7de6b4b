package com.neusoft.gopaylz.insurance;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.neusoft.gopaylz.base.ServerRule;
import com.neusoft.gopaylz.insurance.data.PersonInfoEntity;
import com.neusoft.si.base.core.utils.JsonUtil;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Shared steps of the e-card tests: the server's persons, find and press dialog buttons. */
final class EcardTestSupport {

    static final String ZHANG = "450202198503150013";

    private EcardTestSupport() {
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
