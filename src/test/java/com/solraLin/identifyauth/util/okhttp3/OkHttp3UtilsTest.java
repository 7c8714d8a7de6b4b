package com.solraLin.identifyauth.util.okhttp3;

import static org.junit.Assert.assertEquals;

import com.solraLin.identifyauth.SdkTestSupport;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OkHttp3UtilsTest {

    @Test
    public void mapsTimeOutRefusalAndServerErrors() {
        assertEquals("连接超时", OkHttp3Utils.handleException(new SocketTimeoutException()));
        assertEquals("连接异常", OkHttp3Utils.handleException(new ConnectException()));
        assertEquals("请求数据失败", OkHttp3Utils.handleException(null));
    }

    @Test
    public void httpErrorStatusFailsTheCall() throws Exception {
        StubServer server = SdkTestSupport.startServer();
        List<String> failures = new ArrayList<>();
        OkHttp3Utils.doPost(server.baseUrl() + "/sauth/v1/none", new HashMap<>(), new OkHttpCallback() {
            @Override
            public void onSuccess(String p) {
                failures.add("success: " + p);
            }

            @Override
            public void onFailure(String p) {
                failures.add(p);
            }
        });
        assertEquals("请求网络失败", SdkTestSupport.await(failures));
        server.stop();
    }
}
