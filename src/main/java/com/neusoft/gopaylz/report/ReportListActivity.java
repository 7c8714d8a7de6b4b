package com.neusoft.gopaylz.report;

import com.neusoft.gopaylz.R;
import com.neusoft.gopaylz.base.ui.PlainActivity;

/** 检查报告: a plain screen showing its title and extras. */
public class ReportListActivity extends PlainActivity {
    public ReportListActivity() {
        super(R.string.title_report);
    }
}
