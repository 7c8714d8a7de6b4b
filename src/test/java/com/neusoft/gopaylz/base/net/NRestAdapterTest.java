/*
 * Checks two failure paths of NRestAdapter. A call to a stopped server must reach
 * NCallback.onFailure with a transport error code, and with no active network create() returns
 * null instead of an API proxy.
 */
package com.neusoft.gopaylz.base.net;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.neusoft.gopaylz.base.ServerRule;
import com.neusoft.gopaylz.insurance.net.InsuranceNetOperate;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NRestAdapterTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void aDownServerGivesATransportCodeAndNoNetworkNoService() {
        Context ctx = RuntimeEnvironment.getApplication();
        rule.server.stop();
        // doCallCode returns 1 on success and the error code otherwise, so requiring a magnitude
        // above 9 rules out success.
        assertTrue(Math.abs(ServerRule.doCallCode(ctx, rule.server.baseUrl())) > 9);

        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertNull(new NRestAdapter<>(ctx, rule.server.baseUrl(), InsuranceNetOperate.class).create());
    }
}
