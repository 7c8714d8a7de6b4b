package com.neusoft.gopaylz.jtcweb.subs.webview;

import android.content.Context;
import android.util.AttributeSet;

import com.neusoft.si.j2clib.webview.views.TenWebView;

/**
 * The app's H5 web view (root of R.layout.app_ten_webview).
 */
public class AppTenWebView extends TenWebView {

    public AppTenWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
