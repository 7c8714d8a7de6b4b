/*
 * Bottom-up dialog that lets the user choose between two face recognition options. createDialog
 * builds the dialog, keeps it in a static field shared by every instance, and wires the cancel
 * row. showDialog attaches the two option listeners and shows the dialog, while hideDialog
 * dismisses it and clears the field so the next showDialog builds a new one. Because the field is
 * static, only the most recently created dialog is tracked.
 */
package com.neusoft.gopaylz.ecard.liveutils;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.neusoft.gopaylz.R;

/**
 *  选择人脸识别方式弹框
 */

public class AuthSelectDialog extends Dialog {

    private Context context;
    /**
     * One reference for the whole process; it keeps its context reachable until hideDialog or a
     * failed show clears it.
     */
    private static AuthSelectDialog dialog = null;

    private AuthSelectDialog(Context context, int style) {
        super(context, style);
        this.context = context;
    }

    public static AuthSelectDialog createDialog(Context context) {
        // Each call replaces the shared reference, so an earlier dialog can no longer be reached
        // through isShow or hideDialog.
        dialog = new AuthSelectDialog(context, R.style.bottomup_dialog);
        dialog.setCanceledOnTouchOutside(true);

        // 全宽显示在屏幕底部
        Window window = dialog.getWindow();
        // New LayoutParams replace the window's attributes outright, giving full width, wrapped
        // height and bottom gravity.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        // The content view must be set before the findViewById calls below, which would otherwise
        // return null.
        dialog.setContentView(R.layout.view_bottomup_auth_select);

        View cancel = dialog.findViewById(R.id.layoutCancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses without clearing the static field, so a later showDialog reuses this
                // same instance.
                dialog.dismiss();
            }
        });

        return dialog;
    }

    public boolean isShow() {
        return null != dialog ? dialog.isShowing() : false;
    }

    public final void showDialog(View.OnClickListener listenerFace2, View.OnClickListener listenerFace3) {

        // The dialog is rebuilt only after hideDialog or a failed show has cleared the reference.
        if (null == dialog)
            dialog = createDialog(context);

        if (null != dialog) {
            try {
                View face2 = dialog.findViewById(R.id.layoutFace2);
                face2.setOnClickListener(listenerFace2);
                View face3 = dialog.findViewById(R.id.layoutFace3);
                face3.setOnClickListener(listenerFace3);

                dialog.show();
                // This turns off the default back-key and outside-tap cancel. Back still closes
                // the dialog through onKeyDown, which calls hideDialog.
                dialog.setCancelable(false);
            } catch (Exception e) {
                // On any failure the instance is dropped, so the next call starts from a newly
                // built dialog.
                dialog.dismiss();
                dialog = null;
                Log.e(AuthSelectDialog.class.getSimpleName(), e.getMessage());
            }
        }
    }

    public final void hideDialog() {
        if (null != dialog) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                Log.e(AuthSelectDialog.class.getSimpleName(), e.getMessage());
            } finally {
                // Cleared in finally, so the reference is gone even when dismiss throws.
                dialog = null;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back dismisses the dialog and clears the shared reference, then the default key handling
        // still runs.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            hideDialog();
        return super.onKeyDown(keyCode, event);
    }
}
