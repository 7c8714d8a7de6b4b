/*
 * Shows the payment page whose HTML comes in the "HOME_PAGE_HTML" extra, in a WebView built in
 * code with JavaScript turned on.
 */
package com.neusoft.gopaylz.hrss;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.neusoft.gopaylz.R;
import com.neusoft.gopaylz.base.http.HttpHelper;

/**
 * 居民医保缴费：显示服务器给出的缴费页面（extra "HOME_PAGE_HTML"）
 */
public class FeeWebviewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.hrss_fee_title);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // The server's base URL resolves the relative links and resources in the HTML.
        webView.loadDataWithBaseURL(HttpHelper.loadBaseHttpUrl(this), getIntent().getStringExtra("HOME_PAGE_HTML"),
                "text/html", "utf-8", null);
        setContentView(webView);
    }
}
