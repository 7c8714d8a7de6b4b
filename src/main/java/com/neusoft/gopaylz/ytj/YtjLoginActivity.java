package com.neusoft.gopaylz.ytj;

import com.neusoft.gopaylz.R;
import com.neusoft.gopaylz.base.ui.PlainActivity;

/** 一体机登录（扫到的ytjCode）: a plain screen showing its title and extras. */
public class YtjLoginActivity extends PlainActivity {
    public YtjLoginActivity() {
        super(R.string.title_ytj);
    }
}
