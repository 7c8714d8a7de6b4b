package com.neusoft.gopaylz.inhospital;

import com.neusoft.gopaylz.R;
import com.neusoft.gopaylz.base.ui.PlainActivity;

/** 住院预缴费: a plain screen showing its title and extras. */
public class InHosMainActivity extends PlainActivity {
    public InHosMainActivity() {
        super(R.string.title_inhos);
    }
}
