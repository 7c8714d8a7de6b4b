package com.neusoft.gopaylz.base.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.WindowManager;

import com.neusoft.gopaylz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyDialogTest {

    @Test
    public void buttonsCallTheirListenersAndCloseAndSizeIsSet() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final StringBuilder calls = new StringBuilder();
        for (int button : new int[]{R.id.buttonAgree, R.id.buttonDisagree}) {
            PrivacyPolicyDialog dialog = new PrivacyPolicyDialog.Builder(activity)
                    .setButton(v -> calls.append("agree;"), v -> calls.append("disagree;")).create();
            dialog.show();
            dialog.setWidthAndHeight(972, 1280);
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            assertEquals(972, params.width);
            assertEquals(1280, params.height);
            dialog.findViewById(button).performClick();
            assertFalse(dialog.isShowing());
        }
        assertEquals("agree;disagree;", calls.toString());
    }
}
