package com.neusoft.gopaylz.favorite;

import com.neusoft.gopaylz.R;
import com.neusoft.gopaylz.base.ui.PlainActivity;

/** 我的收藏: a plain screen showing its title and extras. */
public class FavoriteActivity extends PlainActivity {
    public FavoriteActivity() {
        super(R.string.mine_favorite);
    }
}
