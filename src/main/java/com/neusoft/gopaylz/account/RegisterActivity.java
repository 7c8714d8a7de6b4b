package com.neusoft.gopaylz.account;

import com.neusoft.gopaylz.R;
import com.neusoft.gopaylz.base.ui.PlainActivity;

/** 注册: a plain screen showing its title and extras. */
public class RegisterActivity extends PlainActivity {
    public RegisterActivity() {
        super(R.string.title_register);
    }
}
