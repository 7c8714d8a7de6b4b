package com.neusoft.gopaylz.hrss;

import com.neusoft.gopaylz.R;
import com.neusoft.gopaylz.base.ui.PlainActivity;

/** 网上签章: a plain screen showing its title and extras. */
public class NetCertifyActivity extends PlainActivity {
    public NetCertifyActivity() {
        super(R.string.title_net_certify);
    }
}
