/*
 * Shows a web page in a WebView that fills the content layout of PlainActivity. The constructor
 * hands R.string.title_ad to the base class, and the page address comes from the "AdContentUrl"
 * extra.
 */
package com.neusoft.gopaylz.main;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.neusoft.gopaylz.R;
import com.neusoft.gopaylz.base.ui.PlainActivity;

/** The page at the "AdContentUrl" extra, under the "title" extra. */
public class AdContentActivity extends PlainActivity {
    public AdContentActivity() {
        super(R.string.title_ad);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // The view can only be added after super.onCreate, which provides content.
        content.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        webView.loadUrl(getIntent().getStringExtra("AdContentUrl"));
    }
}
