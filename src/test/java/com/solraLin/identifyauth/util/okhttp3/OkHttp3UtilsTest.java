package com.solraLin.identifyauth.util.okhttp3;

import static org.junit.Assert.assertEquals;

import com.solraLin.identifyauth.SdkTestSupport;

import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OkHttp3UtilsTest {

    @Test
    public void mapsTimeOutRefusalAndServerErrors() {
        assertEquals("连接超时", OkHttp3Utils.handleException(new SocketTimeoutException()));
        assertEquals("连接异常", OkHttp3Utils.handleException(new ConnectException()));
        assertEquals("请求数据失败", OkHttp3Utils.handleException(null));
    }

    private static String post(String url) throws Exception {
        List<String> failures = new ArrayList<>();
        OkHttp3Utils.doPost(url, new HashMap<>(), new OkHttpCallback() {
            @Override
            public void onSuccess(String p) {
                failures.add("success: " + p);
            }

            @Override
            public void onFailure(String p) {
                failures.add(p);
            }
        });
        return SdkTestSupport.await(failures);
    }

    @Test
    public void httpErrorStatusAndTimeOutFailTheCall() throws Exception {
        StubServer server = SdkTestSupport.startServer();
        assertEquals("请求网络失败", post(server.baseUrl() + "/sauth/v1/none"));
        server.stop();

        OkHttpClient client = OkHttp3Utils.getInstance();
        ReflectionHelpers.setStaticField(OkHttp3Utils.class, "okHttpClient",
                client.newBuilder().readTimeout(300, TimeUnit.MILLISECONDS).build());
        try (ServerSocket silent = new ServerSocket(0)) {
            assertEquals("连接超时", post("http://127.0.0.1:" + silent.getLocalPort() + "/sauth/v1/getTimestamp"));
        } finally {
            ReflectionHelpers.setStaticField(OkHttp3Utils.class, "okHttpClient", client);
        }
    }
}
