/*
 * Inflates a custom action bar with a back control, a title and a right text button, wires the
 * given listeners, and installs it in place of the default title.
 */
package com.neusoft.gopaylz.function.actionbar;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.neusoft.gopaylz.R;

/**
 * The screens' action bars: a title with a back button, optionally a text button on the right.
 */
public class SiActionBar {

    public static View getTitleAndBackActionBar(ActionBar actionBar, View.OnClickListener back, String title) {
        // Passes no right listener, so the right button keeps the visibility set in the layout.
        return getTitleBackButtonActionBar(actionBar, back, null, null, title);
    }

    public static View getTitleBackButtonActionBar(ActionBar actionBar, View.OnClickListener back,
                                                   View.OnClickListener right, String rightText, String title) {
        // With no action bar, the method returns null and changes nothing.
        if (actionBar == null) {
            return null;
        }
        View view = LayoutInflater.from(actionBar.getThemedContext()).inflate(R.layout.view_si_actionbar, null);
        view.findViewById(R.id.actionBarBack).setOnClickListener(back);
        ((TextView) view.findViewById(R.id.actionBarTitle)).setText(title);
        TextView buttonRight = (TextView) view.findViewById(R.id.actionBarRight);
        // The right button is filled and shown only when a listener is given; otherwise rightText
        // is ignored.
        if (right != null) {
            buttonRight.setText(rightText);
            buttonRight.setOnClickListener(right);
            buttonRight.setVisibility(View.VISIBLE);
        }
        // Hides the built-in title so only the custom view's title shows, then lets the custom
        // view fill the bar.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT));
        return view;
    }
}
