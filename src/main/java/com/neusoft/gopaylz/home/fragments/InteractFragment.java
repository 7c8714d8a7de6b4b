/*
 * Shows the interaction tab as a single centred text view holding the home_interact_hint string.
 * The view is built in code, with no layout file.
 */
package com.neusoft.gopaylz.home.fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.neusoft.gopaylz.R;

/** The interaction tab: a plain page (the app gives it no content). */
public class InteractFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view returned here becomes the whole page, so the hint is centred within the
        // container.
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        view.setText(R.string.home_interact_hint);
        return view;
    }
}
