/*
 * STAND-IN for the outside H5-container library's activity (com.neusoft.si.j2clib), which cannot be had here.
 * Reads INTENT_PARAM_URL, INTENT_PARAM_TITLE, INTENT_PARAM_HIDDEN_TITLE and INTENT_PARAM_ID, asks genTenView for
 * the first page (type "root"), shows it and keeps it in tenViewNow; back goes to tenViewNow.tellBackPressed().
 */
package com.neusoft.si.j2clib.webview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.neusoft.si.j2clib.webview.views.TenView;

public abstract class TenBaseSiWebViewActivity extends AppCompatActivity {
    public TenView tenViewNow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        Intent intent = getIntent();
        FrameLayout root = new FrameLayout(this);
        tenViewNow = genTenView(this, intent.getStringExtra("INTENT_PARAM_URL"), "root",
                intent.getStringExtra("INTENT_PARAM_TITLE"), 0, intent.getStringExtra("INTENT_PARAM_ID"),
                intent.getBooleanExtra("INTENT_PARAM_HIDDEN_TITLE", false));
        root.addView(tenViewNow);
        setContentView(root);
    }

    /** The page of type "root" (the first) or another one; the app gives its own. */
    protected abstract TenView genTenView(Context context, String url, String type, String title, int index,
                                          String param2, boolean hiddenTitle);

    @Override
    public void onBackPressed() {
        tenViewNow.tellBackPressed();
    }
}
