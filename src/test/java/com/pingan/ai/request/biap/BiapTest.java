/*
 * Exercises the Biap singleton against the stub server that ServerRule starts once for the class.
 * The URL getters must join that server's base with fixed portal paths. checkPhoto must reach the
 * route chosen by the bean's face type and return the server's JSON body as text. A wrong token
 * must return the error body unchanged, and an unreachable base must give null.
 */
package com.pingan.ai.request.biap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSONObject;
import com.neusoft.gopaylz.base.ServerRule;
import com.pingan.ai.request.biap.bean.CheckPhotoBean;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BiapTest {

    /**
     * Nine bytes opening and closing with JPEG markers; the server is expected to report their
     * count, 9, as photoSize.
     */
    private static final byte[] JPEG = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};

    private static StubServer server;
    private final Biap biap = Biap.getInstance();

    /** The application's start (SiApplication) sets Biap's base from the property ServerRule sets. */
    @BeforeClass
    public static void startServer() throws Exception {
        server = ServerRule.start();
    }

    @AfterClass
    public static void stopServer() {
        ServerRule.stop(server);
    }

    private static CheckPhotoBean bean(String token, int faceType) {
        CheckPhotoBean b = new CheckPhotoBean();
        b.setToken(token);
        b.setFaceType(faceType);
        b.setAac002("450202198503150013");
        b.setAac003("张伟");
        b.setSignNo("S1");
        return b;
    }

    @Test
    public void urlGettersJoinTheBaseTheAppConfigured() {
        String base = server.baseUrl();
        assertEquals(base + "/portal/#/base/info", biap.getIndexUrl());
        assertEquals(base + "/portal/#/pwd/validate", biap.getLogoutValidatePwd());
        assertEquals(base + "/portal/#/qrcode", biap.getQrCode());
    }

    @Test
    public void checkPhotoReachesTheRouteOfItsFaceTypeAndGetsTheVerdict() {
        // Each pair maps a face type to the service path the server echoes back: 1 to sign check,
        // 3 to face auth, 2 to photo validation.
        String[][] cases = {{"1", "ecard/v1/sign/check/photo"}, {"3", "ecard/v1/auth/face"}, {"2", "ecard/v1/photo/valid"}};
        for (String[] c : cases) {
            JSONObject out = JSONObject.parseObject(biap.checkPhoto(bean("pt-5c2e9a41d7b04f18", Integer.parseInt(c[0])), JPEG));
            assertEquals(c[1], out.getString("service"));
            assertEquals("1", out.getString("result"));
            assertEquals(JPEG.length, out.getIntValue("photoSize"));
        }
    }

    @Test
    public void wrongTokenGivesTheErrorBodyAndADownServerNull() throws Exception {
        assertEquals("{\"errcode\":1,\"msg\":\"token无效或已过期\"}", biap.checkPhoto(bean("other", 1), JPEG));
        // A server started and stopped at once leaves a base URL where nothing listens, so the
        // call cannot connect and checkPhoto is expected to return null.
        StubServer down = StubServer.start(0);
        down.stop();
        biap.setConfig(down.baseUrl());
        assertNull(biap.checkPhoto(bean("pt-5c2e9a41d7b04f18", 1), JPEG));
    }
}
