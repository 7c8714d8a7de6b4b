package com.neusoft.gopaylz.hrss;

import com.neusoft.gopaylz.R;
import com.neusoft.gopaylz.base.ui.PlainActivity;

/** 技能提升补贴: a plain screen showing its title and extras. */
public class SkillUpActivity extends PlainActivity {
    public SkillUpActivity() {
        super(R.string.title_skill_up);
    }
}
