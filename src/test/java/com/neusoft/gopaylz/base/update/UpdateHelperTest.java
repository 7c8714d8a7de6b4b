/*
 * Checks UpdateHelper.checkUpdate against the version record the test server serves. With the
 * default record it calls onUptoLatest; once the server reports a newer versionName it shows an
 * update dialog instead, and onDismissUpdate runs only after that dialog is dismissed.
 */
package com.neusoft.gopaylz.base.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.neusoft.gopaylz.base.ServerRule;
import com.neusoft.gopaylz.base.update.helper.UpdateHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateHelperTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void equalVersionIsLatestNewerShowsDialogWhoseDismissalReports() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Both callbacks append to one StringBuilder, so a single string shows which callbacks ran
        // and in what order.
        final StringBuilder calls = new StringBuilder();
        UpdateHelper helper = new UpdateHelper(activity);
        helper.setCallback(new UpdateHelper.IUpdateCallback() {
            @Override
            public void onUptoLatest() {
                calls.append("latest;");
            }

            @Override
            public void onDismissUpdate() {
                calls.append("dismissed;");
            }
        });
        helper.checkUpdate();
        ServerRule.await(() -> calls.length() > 0);
        assertEquals("latest;", calls.toString());

        // Changing versionName in the server's data makes the next check see a newer release.
        rule.server.data.with("version").put("versionName", "1.0.10");
        helper.checkUpdate();
        ServerRule.await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Showing the dialog must not call either callback yet; only dismissal does.
        assertEquals("latest;", calls.toString());
        dialog.dismiss();
        ServerRule.await(() -> calls.toString().endsWith("dismissed;"));
    }
}
