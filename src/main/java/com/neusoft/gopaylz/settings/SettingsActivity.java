package com.neusoft.gopaylz.settings;

import com.neusoft.gopaylz.R;
import com.neusoft.gopaylz.base.ui.PlainActivity;

/** 设置: a plain screen showing its title and extras. */
public class SettingsActivity extends PlainActivity {
    public SettingsActivity() {
        super(R.string.mine_settings);
    }
}
