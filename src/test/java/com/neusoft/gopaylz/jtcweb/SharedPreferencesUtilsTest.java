/*
 * Writes a long and a string through the SharedPreferencesUtils singleton with the application
 * context. It then reads them back through a separately built activity context. Keys never written
 * are expected to read as 0 for a long and as an empty string for a string.
 */
package com.neusoft.gopaylz.jtcweb;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;

import com.neusoft.gopaylz.jtcweb.data.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesUtilsTest {

    @Test
    public void keepsLongAndStringValuesAcrossContexts() {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferencesUtils.getInstance().setValue(app, "lastTime", 1700000000123L);
        SharedPreferencesUtils.getInstance().setValue(app, "city", "450200");

        Activity other = Robolectric.buildActivity(Activity.class).get();
        SharedPreferencesUtils utils = SharedPreferencesUtils.getInstance();
        assertEquals(Long.valueOf(1700000000123L), utils.getLongValue(other, "lastTime"));
        assertEquals("450200", utils.getStringValue(other, "city"));
        // An unset key reads as 0L, not null, so the comparison uses Long.valueOf(0).
        assertEquals(Long.valueOf(0), utils.getLongValue(other, "unset"));
        assertEquals("", utils.getStringValue(other, "unset"));
    }
}
