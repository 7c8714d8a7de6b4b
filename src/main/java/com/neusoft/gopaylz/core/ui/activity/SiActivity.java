/*
 * Declares the three setup hooks that subclass screens implement, and offers a helper that hides
 * the soft keyboard from the window of the focused view.
 */
package com.neusoft.gopaylz.core.ui.activity;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens: subclasses build their screen in initView, initData and initEvent.
 */
public abstract class SiActivity extends AppCompatActivity {

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initEvent();

    protected void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        // Nothing is hidden when the input service is missing or no view has focus.
        if (imm != null && focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
