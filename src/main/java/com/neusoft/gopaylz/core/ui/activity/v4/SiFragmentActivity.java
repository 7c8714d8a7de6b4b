package com.neusoft.gopaylz.core.ui.activity.v4;

import androidx.appcompat.app.AppCompatActivity;

import com.neusoft.gopaylz.core.ui.activity.SiActivity;

/**
 * Base of the screens that host fragments (the home screen).
 */
public abstract class SiFragmentActivity extends AppCompatActivity {

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initEvent();

    protected void hideInputMethod() {
        SiActivity.hideInputMethod(this, getCurrentFocus());
    }
}
