package com.neusoft.gopaylz.waiting;

import com.neusoft.gopaylz.R;
import com.neusoft.gopaylz.base.ui.PlainActivity;

/** 智能候诊: a plain screen showing its title and extras. */
public class IntelligentWaitingActivity extends PlainActivity {
    public IntelligentWaitingActivity() {
        super(R.string.title_waiting);
    }
}
