package com.neusoft.gopaylz.base.ui.gridpwdview;

import android.text.InputType;

/** What the soft keyboard offers for a GridPasswordView. */
public enum PasswordType {
    NUMBER(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);

    final int inputType;

    PasswordType(int inputType) {
        this.inputType = inputType;
    }
}
