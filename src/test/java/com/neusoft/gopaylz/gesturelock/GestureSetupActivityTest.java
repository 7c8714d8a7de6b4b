/*
 * Exercises GestureSetupActivity opened with gestureFlg 1. A gesture shorter than four dots is
 * rejected, a valid first gesture asks for a repeat, and a repeat that differs resets to the first
 * prompt. Back then ends the screen with RESULT_CANCELED.
 */
package com.neusoft.gopaylz.gesturelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridLayout;

import com.neusoft.gopaylz.R;
import com.neusoft.gopaylz.account.AccountSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GestureSetupActivityTest {

    /** Taps the dots (1-9) in order, then confirm. */
    public static void draw(Activity a, int... dots) {
        // Dots are numbered 1-9 in the grid's child order, so dot d is child d-1; confirm is
        // pressed only after the last dot.
        GridLayout grid = a.findViewById(R.id.gridDots);
        for (int d : dots) {
            grid.getChildAt(d - 1).performClick();
        }
        a.findViewById(R.id.buttonConfirm).performClick();
    }

    @Test
    public void tooShortOrDifferentSecondGestureStartsOver() {
        Activity a = AccountSupport.start(GestureSetupActivity.class, new Intent().putExtra("gestureFlg", 1));
        draw(a, 1, 2, 3);
        // The short-gesture message is formatted with 4, the minimum length. The hint going back
        // to the draw prompt shows that the attempt was discarded.
        assertEquals(a.getString(R.string.account_gesture_short, 4), ShadowToast.getTextOfLatestToast());
        assertEquals(a.getString(R.string.account_gesture_draw), AccountSupport.text(a, R.id.textViewHint));
        draw(a, 1, 2, 3, 6);
        assertEquals(a.getString(R.string.account_gesture_again), AccountSupport.text(a, R.id.textViewHint));
        // Dot 5 replaces dot 6 as the last dot, so this repeat differs from the first gesture and
        // the flow starts over.
        draw(a, 1, 2, 3, 5);
        assertEquals(a.getString(R.string.account_gesture_differ), ShadowToast.getTextOfLatestToast());
        assertEquals(a.getString(R.string.account_gesture_draw), AccountSupport.text(a, R.id.textViewHint));
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }
}
