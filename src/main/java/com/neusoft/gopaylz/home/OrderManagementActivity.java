package com.neusoft.gopaylz.home;

import com.neusoft.gopaylz.R;
import com.neusoft.gopaylz.base.ui.PlainActivity;

/** 我的订单: a plain screen showing its title and extras. */
public class OrderManagementActivity extends PlainActivity {
    public OrderManagementActivity() {
        super(R.string.mine_orders);
    }
}
