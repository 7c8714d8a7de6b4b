/*
 * Root page view that asks for a second back press within two seconds before passing the press on.
 * When the current view's BACK_REPLACE_FLAG is set, every press goes straight to the inherited
 * handling.
 */
package com.neusoft.gopaylz.jtcweb.subs.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.neusoft.si.j2clib.webview.TenBaseSiWebViewActivity;

public class RootTenView extends AppTenView {
    /**
     * Starts at 0, so the first press is always far outside the window and only shows the hint.
     */
    private long firstPressedTime; //第一次点击的时间

    public RootTenView(Context context, String url, String type, String title,
                       int index, String param2, boolean hiddenTitle) {
        super(context, url, type, title, index, param2, hiddenTitle);
    }

    public RootTenView(Context context) {
        super(context);
    }

    public RootTenView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 通知当前工程返回按键被按下，两秒内再按一次才退出
     */
    @Override
    public void tellBackPressed() {
        if (((TenBaseSiWebViewActivity) getmContext()).tenViewNow.BACK_REPLACE_FLAG) {
            super.tellBackPressed();
        } else {
            // With a first press at t, a press at t+1500 gives 1500 < 2000 and exits. A press at
            // t+2500 shows the hint again and restarts the window.
            if (System.currentTimeMillis() - firstPressedTime < 2000) {
                super.tellBackPressed();
            } else {
                Toast.makeText(getmContext(), "再按一次退出", Toast.LENGTH_SHORT).show();
                firstPressedTime = System.currentTimeMillis();
            }
        }
    }
}
