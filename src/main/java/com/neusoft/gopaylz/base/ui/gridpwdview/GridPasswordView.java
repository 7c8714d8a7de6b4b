/*
 * A six-cell PIN entry. A transparent, cursorless EditText lies over a row of equal-width
 * TextViews, so touches and keys reach the EditText while the cells show progress. Its watcher
 * redraws every cell after each change and forwards the text to the listener, adding onInputFinish
 * when the length reaches six. clearPassword empties the field, which the watcher turns into blank
 * cells and an onTextChanged with an empty string.
 */
package com.neusoft.gopaylz.base.ui.gridpwdview;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.gopaylz.R;

/**
 * A row of six password cells. The keys go through the soft keyboard into one transparent EditText that covers the
 * row; every typed character shows as a dot in its cell.
 */
public class GridPasswordView extends FrameLayout {

    public interface OnPasswordChangedListener {
        void onTextChanged(String psw);

        void onInputFinish(String psw);
    }

    /**
     * This is both the number of cells and the maximum text length; the two must stay equal for
     * the dot loop to cover every character.
     */
    private static final int LENGTH = 6;
    private final TextView[] cells = new TextView[LENGTH];
    private final EditText input;
    private OnPasswordChangedListener listener;

    public GridPasswordView(Context context) {
        this(context, null);
    }

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout row = new LinearLayout(context);
        for (int i = 0; i < LENGTH; i++) {
            cells[i] = new TextView(context);
            cells[i].setGravity(Gravity.CENTER);
            cells[i].setTextSize(20);
            cells[i].setTextColor(Color.BLACK);
            cells[i].setBackgroundResource(R.drawable.bg_gridpwd_cell);
            // Width 0 with weight 1 splits the row evenly: a 300px row gives six 50px cells.
            row.addView(cells[i], new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        input = new EditText(context);
        input.setBackground(null);
        // Transparent text and no cursor hide the real characters, so only the cells' dots are
        // visible.
        input.setTextColor(Color.TRANSPARENT);
        input.setCursorVisible(false);
        // LengthFilter stops input at six characters, so psw never grows past the cells.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        input.setInputType(PasswordType.NUMBER.inputType);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String psw = s.toString();
                for (int i = 0; i < LENGTH; i++) {
                    // Cell i shows a dot once at least i+1 characters are typed: with "123", cells
                    // 0 to 2 show dots and cells 3 to 5 stay blank.
                    cells[i].setText(i < psw.length() ? "\u25cf" : "");
                }
                // With no listener the cells still update; only the callbacks are skipped.
                if (listener != null) {
                    listener.onTextChanged(psw);
                    // This fires on any edit that leaves exactly six characters, not just on the
                    // sixth keystroke.
                    if (psw.length() == LENGTH) {
                        listener.onInputFinish(psw);
                    }
                }
            }
        });
        addView(input, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setPasswordType(PasswordType type) {
        input.setInputType(type.inputType);
    }

    public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
        this.listener = listener;
    }

    public void clearPassword() {
        input.setText("");
    }
}
