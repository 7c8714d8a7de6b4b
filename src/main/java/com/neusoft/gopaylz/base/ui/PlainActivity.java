/*
 * A base screen that subclasses build with a title string resource. onCreate makes a padded
 * vertical LinearLayout, adds one line per Intent extra and sets it as the content. Subclasses can
 * add more rows through addLine, but only after super.onCreate, since content is created there.
 * The up arrow finishes the screen.
 */
package com.neusoft.gopaylz.base.ui;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.TreeSet;

/**
 * A screen whose content the app does not give: it shows its title (the "title" extra, else its own) and, one line
 * each, what its extras carry.
 */
public class PlainActivity extends AppCompatActivity {

    private final int titleRes;
    protected LinearLayout content;

    protected PlainActivity(int titleRes) {
        this.titleRes = titleRes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        setTitle(title != null ? title : getString(titleRes));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        // Converts 16dp to pixels: at density 2.0 this gives 32px on each side.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        content.setPadding(pad, pad, pad, pad);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Copying the keys into a TreeSet sorts them alphabetically, so the line order does
            // not depend on the Bundle. The title extra is listed here too.
            for (String key : new TreeSet<>(extras.keySet())) {
                addLine(key + ": " + extras.get(key));
            }
        }
        setContentView(content);
    }

    protected TextView addLine(CharSequence text) {
        TextView line = new TextView(this);
        line.setText(text);
        // These 8s are raw pixels, not dp.
        line.setPadding(0, 8, 0, 8);
        content.addView(line);
        return line;
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
