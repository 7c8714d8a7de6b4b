/*
 * Checks that OkHttp3Utils.doPost reports a read timeout through onFailure with the text 连接超时. The
 * shared client is swapped for a copy with a 300 ms read timeout, and the request goes to a local
 * socket that never answers.
 */
package com.solraLin.identifyauth.util.okhttp3;

import static org.junit.Assert.assertEquals;

import com.neusoft.gopaylz.base.ServerRule;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class OkHttp3UtilsTest {

    @Test
    public void aSilentServerFailsTheCallWithTheTimeOutMessage() throws Exception {
        OkHttpClient client = OkHttp3Utils.getInstance();
        // Replaces the private static client by reflection; the finally block restores the
        // original so other tests keep the normal timeouts.
        ReflectionHelpers.setStaticField(OkHttp3Utils.class, "okHttpClient",
                client.newBuilder().readTimeout(300, TimeUnit.MILLISECONDS).build());
        List<String> failures = new ArrayList<>();
        // Port 0 picks a free port. The socket is never accepted, so the connection is made but no
        // response comes and the read times out rather than being refused.
        try (ServerSocket silent = new ServerSocket(0)) {
            OkHttp3Utils.doPost("http://127.0.0.1:" + silent.getLocalPort() + "/sauth/v1/getTimestamp", new HashMap<>(), new OkHttpCallback() {
                @Override
                public void onSuccess(String p) {
                    failures.add("success: " + p);
                }

                @Override
                public void onFailure(String p) {
                    failures.add(p);
                }
            });
            ServerRule.await(() -> !failures.isEmpty());
        } finally {
            ReflectionHelpers.setStaticField(OkHttp3Utils.class, "okHttpClient", client);
        }
        assertEquals("连接超时", failures.get(0));
    }
}
