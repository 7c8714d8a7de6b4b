package com.neusoft.gopaylz.hospital;

import com.neusoft.gopaylz.R;
import com.neusoft.gopaylz.base.ui.PlainActivity;

/** 医院列表: a plain screen showing its title and extras. */
public class HospitalListActivity extends PlainActivity {
    public HospitalListActivity() {
        super(R.string.title_hospital);
    }
}
