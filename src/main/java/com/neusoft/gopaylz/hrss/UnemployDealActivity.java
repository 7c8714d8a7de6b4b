package com.neusoft.gopaylz.hrss;

import com.neusoft.gopaylz.R;
import com.neusoft.gopaylz.base.ui.PlainActivity;

/** 失业待遇: a plain screen showing its title and extras. */
public class UnemployDealActivity extends PlainActivity {
    public UnemployDealActivity() {
        super(R.string.title_unemploy);
    }
}
