/*
 * Each tap on a grid dot appends that dot's number and disables the dot; the confirm button then
 * judges the entry. The first valid entry is kept and must be repeated exactly. Every confirm
 * clears the dots first. An entry shorter than MIN_DOTS is rejected without touching the kept
 * entry, and a mismatch discards the kept entry. A match records the login account and finishes.
 */
package com.neusoft.gopaylz.gesturelock;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.gopaylz.R;
import com.neusoft.gopaylz.core.ui.activity.SiActivity;
import com.neusoft.gopaylz.function.account.LoginModel;
import com.neusoft.gopaylz.function.actionbar.SiActionBar;
import com.neusoft.gopaylz.gesturelock.utils.GestureUtil;

/**
 * Sets the gesture password: the dots of a 3x3 grid tapped in order, entered twice the same. On success the
 * account goes into GestureUtil's history and the screen closes with RESULT_OK; back leaves RESULT_CANCELED.
 * Extra "gestureFlg": 1 from the settings row (change), 0 after the password check (set).
 */
public class GestureSetupActivity extends SiActivity {

    /**
     * Minimum number of taps. Because each dot is disabled after its tap, an entry holds at most
     * nine distinct dots.
     */
    public static final int MIN_DOTS = 4;

    private TextView textViewHint;
    private GridLayout gridDots;
    private Button buttonConfirm;
    /**
     * Filled from the grid's first nine children, so the layout must put the nine dot buttons
     * first, in order.
     */
    private final Button[] dots = new Button[9];
    /**
     * Holds dot numbers 1 to 9 as digits; for example, tapping the first, second, third and fifth
     * dots gives "1235".
     */
    private final StringBuilder gesture = new StringBuilder();
    /**
     * The first accepted entry; null until one is accepted, and null again after a mismatch.
     */
    private String first;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_setup);
        // Set before anything else, so leaving by either back control yields RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        textViewHint = (TextView) findViewById(R.id.textViewHint);
        gridDots = (GridLayout) findViewById(R.id.gridDots);
        buttonConfirm = (Button) findViewById(R.id.buttonConfirm);
        for (int i = 0; i < dots.length; i++) {
            dots[i] = (Button) gridDots.getChildAt(i);
        }
    }

    @Override
    protected void initData() {
        // The title is the change text when gestureFlg is 1 and the set text otherwise; a missing
        // extra counts as 0.
        SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, getString(getIntent().getIntExtra("gestureFlg", 0) == 1 ? R.string.account_gesture_change : R.string.account_gesture_set));
        textViewHint.setText(R.string.account_gesture_draw);
    }

    @Override
    protected void initEvent() {
        for (int i = 0; i < dots.length; i++) {
            final int dot = i + 1;
            dots[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gesture.append(dot);
                    // Disabling stops the same dot being tapped twice; the label shows the dot's
                    // position in the entry.
                    v.setEnabled(false);
                    ((Button) v).setText(String.valueOf(gesture.length()));
                }
            });
        }
        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
    }

    private void confirm() {
        String entered = gesture.toString();
        // Cleared before the entry is judged, so every confirm, even a rejected one, starts the
        // next entry from scratch.
        clearDots();
        if (entered.length() < MIN_DOTS) {
            // first is left unchanged here, so during the repeat round the user simply redraws.
            Toast.makeText(this, getString(R.string.account_gesture_short, MIN_DOTS), Toast.LENGTH_LONG).show();
        } else if (first == null) {
            first = entered;
            textViewHint.setText(R.string.account_gesture_again);
        } else if (!first.equals(entered)) {
            first = null;
            textViewHint.setText(R.string.account_gesture_draw);
            Toast.makeText(this, R.string.account_gesture_differ, Toast.LENGTH_LONG).show();
        } else {
            // Records the stored login account, which is null when no one is logged in.
            GestureUtil.addToHistory(LoginModel.getLoginAccount());
            Toast.makeText(this, R.string.account_gesture_done, Toast.LENGTH_LONG).show();
            setResult(RESULT_OK);
            finish();
        }
    }

    private void clearDots() {
        gesture.setLength(0);
        for (Button dot : dots) {
            dot.setEnabled(true);
            dot.setText("");
        }
    }
}
