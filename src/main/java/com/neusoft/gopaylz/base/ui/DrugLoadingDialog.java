/*
 * A non-cancellable dialog with one message line, made through createProgrssDialog and then driven
 * by pairing showLoading with hideLoading. Both of those check isShowing first, so repeated calls
 * neither stack dialogs nor dismiss twice.
 */
package com.neusoft.gopaylz.base.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.neusoft.gopaylz.R;

/**
 * The loading spinner shown while a request runs.
 */
public class DrugLoadingDialog extends Dialog {

    private final TextView textViewMsg;

    private DrugLoadingDialog(Context context) {
        super(context, R.style.no_title_dialog_bg);
        setContentView(R.layout.view_drug_loading);
        // Neither the back key nor a touch outside closes it; only hideLoading or dismiss do.
        setCancelable(false);
        textViewMsg = (TextView) findViewById(R.id.textViewLoadingMsg);
    }

    public static DrugLoadingDialog createProgrssDialog(Context context) {
        return new DrugLoadingDialog(context);
    }

    public boolean isShow() {
        return isShowing();
    }

    /** Shows the spinner with a message (none when null). */
    public void showLoading(String msg) {
        textViewMsg.setText(msg);
        // A null or empty message hides the line entirely instead of leaving a blank gap.
        textViewMsg.setVisibility(msg == null || msg.isEmpty() ? View.GONE : View.VISIBLE);
        Context context = getContext();
        // The text is still updated, but nothing is shown over an Activity that is already
        // finishing.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        if (!isShowing()) {
            show();
        }
    }

    public void hideLoading() {
        if (isShowing()) {
            dismiss();
        }
    }
}
