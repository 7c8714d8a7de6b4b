package com.neusoft.gopaylz.address;

import com.neusoft.gopaylz.R;
import com.neusoft.gopaylz.base.ui.PlainActivity;

/** 我的地址: a plain screen showing its title and extras. */
public class AddressManagementActivity extends PlainActivity {
    public AddressManagementActivity() {
        super(R.string.mine_address);
    }
}
