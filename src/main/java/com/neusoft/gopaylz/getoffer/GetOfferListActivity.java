package com.neusoft.gopaylz.getoffer;

import com.neusoft.gopaylz.R;
import com.neusoft.gopaylz.base.ui.PlainActivity;

/** 领取优惠券: a plain screen showing its title and extras. */
public class GetOfferListActivity extends PlainActivity {
    public GetOfferListActivity() {
        super(R.string.title_get_offer);
    }
}
