package com.neusoft.gopaylz.siquery;

import com.neusoft.gopaylz.R;
import com.neusoft.gopaylz.base.ui.PlainActivity;

/** 基础查询: a plain screen showing its title and extras. */
public class SiBaseQueryActivity extends PlainActivity {
    public SiBaseQueryActivity() {
        super(R.string.mine_base_query);
    }
}
