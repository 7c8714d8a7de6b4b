package com.neusoft.gopaylz.aboutus;

import com.neusoft.gopaylz.R;
import com.neusoft.gopaylz.base.ui.PlainActivity;

/** 意见反馈: a plain screen showing its title and extras. */
public class FeedbackActivity extends PlainActivity {
    public FeedbackActivity() {
        super(R.string.mine_feedback);
    }
}
