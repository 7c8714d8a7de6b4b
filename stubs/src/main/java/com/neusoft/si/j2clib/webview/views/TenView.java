/*
 * STAND-IN for the outside H5-container library's page view (com.neusoft.si.j2clib), which cannot be had here.
 * One H5 page: a title bar (hidden on request) above the web view that genAndInitWebview gives; it exposes the
 * web view's handlers to the page (registerNativeMethod4J2C) and loads the url. Back goes back in the page's
 * history, else closes the activity. BACK_REPLACE_FLAG is true while the page has history to go back to.
 */
package com.neusoft.si.j2clib.webview.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class TenView extends LinearLayout {
    public boolean BACK_REPLACE_FLAG;

    private TenWebView tenWebView;

    public TenView(Context context, String url, String type, String title, int index, String param2,
                   boolean hiddenTitle) {
        super(context);
        init(title, hiddenTitle);
        tenWebView.loadUrl(url);
    }

    public TenView(Context context) {
        super(context);
        init(null, false);
    }

    public TenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(null, false);
    }

    private void init(String title, boolean hiddenTitle) {
        setOrientation(VERTICAL);
        TextView titleView = new TextView(getContext());
        titleView.setText(title);
        titleView.setTextSize(18);
        titleView.setPadding(32, 24, 32, 24);
        titleView.setVisibility(hiddenTitle || title == null ? GONE : VISIBLE);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        tenWebView = genAndInitWebview(LayoutInflater.from(getContext()));
        tenWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                BACK_REPLACE_FLAG = view.canGoBack();
            }
        });
        addView(tenWebView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        registerNativeMethod4J2C();
    }

    /** The page's web view (the app inflates its own). */
    protected abstract TenWebView genAndInitWebview(LayoutInflater inflater);

    /** Makes the web view's registered handlers callable from the page; subclasses register theirs after. */
    protected void registerNativeMethod4J2C() {
        tenWebView.addJavascriptInterface(tenWebView, TenWebView.BRIDGE);
    }

    public TenWebView getTenWebView() {
        return tenWebView;
    }

    public Context getmContext() {
        return getContext();
    }

    public void tellBackPressed() {
        if (tenWebView.canGoBack()) {
            tenWebView.goBack();
        } else if (getContext() instanceof Activity) {
            ((Activity) getContext()).finish();
        }
    }
}
