package com.neusoft.gopaylz.paycost.clinic;

import com.neusoft.gopaylz.R;
import com.neusoft.gopaylz.base.ui.PlainActivity;

/** 门诊缴费: a plain screen showing its title and extras. */
public class ClinicPaymentListActivity extends PlainActivity {
    public ClinicPaymentListActivity() {
        super(R.string.title_clinic);
    }
}
