/*
 * Builder collects two click listeners, and create inflates the non-cancellable dialog and wires
 * both buttons through bind. Each button first dismisses the dialog and then runs its listener, if
 * one was given, so a listener always sees a closed dialog. setWidthAndHeight rewrites the
 * window's layout params to resize it.
 */
package com.neusoft.gopaylz.base.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.neusoft.gopaylz.R;

/**
 * The privacy-policy prompt: the policy text with agree and disagree buttons; either closes it and calls its
 * listener.
 */
public class PrivacyPolicyDialog extends Dialog {

    private PrivacyPolicyDialog(Context context) {
        super(context, R.style.no_title_dialog_bg);
        setContentView(R.layout.view_privacy_policy_dialog);
        // Back and outside touches cannot close it, so the user has to choose one of the two
        // buttons.
        setCancelable(false);
    }

    /** Sizes the window (call after show()). */
    public void setWidthAndHeight(int width, int height) {
        Window window = getWindow();
        if (window != null) {
            // The window's attributes are changed in place and set back, which applies the size.
            // Without a window the call does nothing.
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = width;
            params.height = height;
            window.setAttributes(params);
        }
    }

    public static class Builder {
        private final Context context;
        /**
         * Either listener may stay null; that button then only dismisses the dialog.
         */
        private View.OnClickListener onAgree, onDisagree;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setButton(View.OnClickListener onAgree, View.OnClickListener onDisagree) {
            this.onAgree = onAgree;
            this.onDisagree = onDisagree;
            return this;
        }

        public PrivacyPolicyDialog create() {
            // Each call builds a fresh dialog, so create can be called again to get another copy
            // with the same listeners.
            final PrivacyPolicyDialog dialog = new PrivacyPolicyDialog(context);
            bind(dialog, R.id.buttonAgree, onAgree);
            bind(dialog, R.id.buttonDisagree, onDisagree);
            return dialog;
        }

        private static void bind(final Dialog dialog, int id, final View.OnClickListener listener) {
            // Both ids must exist in the layout set in the constructor, because findViewById is
            // used without a null check.
            dialog.findViewById(id).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onClick(v);
                    }
                }
            });
        }
    }
}
