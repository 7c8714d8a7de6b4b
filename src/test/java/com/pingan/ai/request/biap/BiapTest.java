package com.pingan.ai.request.biap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSONObject;
import com.pingan.ai.request.biap.bean.CheckPhotoBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BiapTest {

    private static final byte[] JPEG = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};

    private StubServer server;
    private final Biap biap = Biap.getInstance();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        biap.setConfig(server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static CheckPhotoBean bean(String token, int faceType, String name) {
        CheckPhotoBean b = new CheckPhotoBean();
        b.setToken(token);
        b.setFaceType(faceType);
        b.setAac002("450202198503150013");
        b.setAac003(name);
        b.setSignNo("S1");
        return b;
    }

    @Test
    public void urlGettersJoinTheConfiguredBase() {
        String base = server.baseUrl();
        assertEquals(base + "/portal/#/base/info", biap.getIndexUrl());
        assertEquals(base + "/portal/#/pwd/validate", biap.getLogoutValidatePwd());
        assertEquals(base + "/portal/#/qrcode", biap.getQrCode());
    }

    @Test
    public void checkPhotoReachesTheRouteOfItsFaceTypeAndGetsTheVerdict() {
        String[][] cases = {{"1", "ecard/v1/sign/check/photo"}, {"3", "ecard/v1/auth/face"}, {"2", "ecard/v1/photo/valid"}};
        for (String[] c : cases) {
            JSONObject out = JSONObject.parseObject(biap.checkPhoto(bean("pt-5c2e9a41d7b04f18", Integer.parseInt(c[0]), "张伟"), JPEG));
            assertEquals(c[1], out.getString("service"));
            assertEquals("1", out.getString("result"));
            assertEquals(JPEG.length, out.getIntValue("photoSize"));
        }
        JSONObject wrongName = JSONObject.parseObject(biap.checkPhoto(bean("pt-5c2e9a41d7b04f18", 1, "王芳"), JPEG));
        assertEquals("0", wrongName.getString("result"));
        JSONObject notJpeg = JSONObject.parseObject(biap.checkPhoto(bean("pt-5c2e9a41d7b04f18", 1, "张伟"), new byte[]{1, 2, 3, 4, 5}));
        assertEquals("0", notJpeg.getString("result"));
    }

    @Test
    public void wrongTokenGivesTheErrorBodyAndADownServerNull() {
        assertEquals("{\"errcode\":1,\"msg\":\"token无效或已过期\"}", biap.checkPhoto(bean("other", 1, "张伟"), JPEG));
        server.stop();
        assertNull(biap.checkPhoto(bean("pt-5c2e9a41d7b04f18", 1, "张伟"), JPEG));
    }
}
