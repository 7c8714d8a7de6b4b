package com.neusoft.gopaylz.coupon;

import com.neusoft.gopaylz.R;
import com.neusoft.gopaylz.base.ui.PlainActivity;

/** 优惠券中心: a plain screen showing its title and extras. */
public class CouponCenterActivity extends PlainActivity {
    public CouponCenterActivity() {
        super(R.string.mine_coupon);
    }
}
