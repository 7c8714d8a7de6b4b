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

import java.util.List;

import retrofit.client.Header;

@RunWith(RobolectricTestRunner.class)
public class NRestAdapterTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void aDownServerGivesATransportCodeAndNoNetworkNoService() {
        Context ctx = RuntimeEnvironment.getApplication();
        rule.server.stop();
        int[] code = {0};
        new NRestAdapter<>(ctx, rule.server.baseUrl(), InsuranceNetOperate.class).create().getTcoreToken(new NCallback<String>(ctx, String.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, String data) {
                code[0] = 1;
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String msg, Throwable error) {
                code[0] = errorCode;
            }
        });
        ServerRule.await(() -> code[0] != 0);
        assertTrue(Math.abs(code[0]) > 9);

        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertNull(new NRestAdapter<>(ctx, rule.server.baseUrl(), InsuranceNetOperate.class).create());
    }
}
