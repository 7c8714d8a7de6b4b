package com.neusoft.gopaylz.message;

import com.neusoft.gopaylz.R;
import com.neusoft.gopaylz.base.ui.PlainActivity;

/** 消息中心: a plain screen showing its title and extras. */
public class MessageCategoryListActivity extends PlainActivity {
    public MessageCategoryListActivity() {
        super(R.string.mine_msg_center);
    }
}
