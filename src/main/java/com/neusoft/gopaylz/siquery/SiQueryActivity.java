package com.neusoft.gopaylz.siquery;

import com.neusoft.gopaylz.R;
import com.neusoft.gopaylz.base.ui.PlainActivity;

/** 社保查询: a plain screen showing its title and extras. */
public class SiQueryActivity extends PlainActivity {
    public SiQueryActivity() {
        super(R.string.title_si_query);
    }
}
