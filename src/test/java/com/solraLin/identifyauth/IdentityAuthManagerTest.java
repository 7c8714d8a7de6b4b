/*
 * Tests the identity-auth SDK against the stub server that the ServerRule rule runs for each test.
 * Each call's AutheResultVo lands in results. The plain identityAuth path is checked for success,
 * the mapped refusal codes, a stopped server and cancellation. The face path needs three helpers
 * in order: openLiveness launches IdentifyAuthActivity and the liveness screen it asks for, feed
 * pushes synthetic frames into that screen's camera, and result relays the liveness outcome back
 * and waits for the callback.
 */
package com.solraLin.identifyauth;

import static com.neusoft.gopaylz.base.ServerRule.await;
import static com.solraLin.identifyauth.SdkTestSupport.APP_ID;
import static com.solraLin.identifyauth.SdkTestSupport.APP_KEY;
import static com.solraLin.identifyauth.SdkTestSupport.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dravelin.CTID.facelivedetection.CTIDLiveDetectActivity;
import com.neusoft.gopaylz.base.ServerRule;
import com.solraLin.identifyauth.callback.AutheResultVo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class IdentityAuthManagerTest {

    private static final String ZHANG = "张伟", ZHANG_NO = "450202198503150013";
    /**
     * Filled by the SDK callback and cleared before each session, so index 0 holds the current
     * call's first answer.
     */
    private final List<AutheResultVo> results = new ArrayList<>();
    private IdentifyAuthActivity caller;
    private ShadowActivity.IntentForResult liveIntent;

    @Rule
    public ServerRule rule = new ServerRule();

    @Before
    public void setUp() {
        // Registers a front camera at id 0 with sensor orientation 270 before any test opens the
        // liveness screen.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        info.orientation = 270;
        ShadowCamera.addCameraInfo(0, info);
    }

    @After
    public void tearDown() {
        IdentityAuthManager.cancelRequest();
    }

    private AutheResultVo auth(String name, String pno, String appId, String appKey) throws Exception {
        results.clear();
        IdentityAuthManager.identityAuth("u1", name, pno, appId, appKey, results::add);
        // Blocks until the callback has added a result; only the first one is returned.
        await(() -> !results.isEmpty());
        return results.get(0);
    }

    private static void assertResult(String code, String message, AutheResultVo vo) {
        assertEquals(code, vo.getResultCode());
        assertEquals(message, vo.getResultDescribe());
    }

    @Test
    public void registeredPersonIsAuthenticated() throws Exception {
        assertResult("0", "身份认证成功", auth(ZHANG, ZHANG_NO, APP_ID, APP_KEY));
    }

    @Test
    public void refusalsGetTheCodesApiUtilsMaps() throws Exception {
        assertResult("F4", "身份认证失败:DN未查到", auth(ZHANG, "450205196001010010", APP_ID, APP_KEY));
        assertResult("F11", "身份认证失败:非同一人", auth("王芳", ZHANG_NO, APP_ID, APP_KEY));
        assertResult("InvalidSignature", "签名验证失败", auth(ZHANG, ZHANG_NO, APP_ID, "0000"));
        assertResult("1", "appId不存在", auth(ZHANG, ZHANG_NO, "nobody", APP_KEY));
    }

    @Test
    public void serverDownGivesTheTransportMessage() throws Exception {
        rule.server.stop();
        assertResult("1", "连接异常", auth(ZHANG, ZHANG_NO, APP_ID, APP_KEY));
    }

    @Test
    public void cancelRequestStopsTheCallback() throws Exception {
        // Cleared first so the loop below can tell when identityAuth has created its call object.
        IdentityAuthManager.identityAuthCall = null;
        IdentityAuthManager.identityAuth("u1", ZHANG, ZHANG_NO, APP_ID, APP_KEY, results::add);
        long end = System.currentTimeMillis() + 10000;
        // Runs main-looper tasks one at a time, for up to 10 seconds, until the SDK has stored the
        // call, so cancelRequest acts on a request that already exists.
        while (IdentityAuthManager.identityAuthCall == null && System.currentTimeMillis() < end) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        IdentityAuthManager.cancelRequest();
        // About half a second of looper draining gives an uncancelled callback time to arrive, so
        // an empty results list is meaningful.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(IdentityAuthManager.identityAuthCall.isCanceled());
        assertTrue(results.isEmpty());
    }

    /** identityFaceAuth up to the liveness screen, whose preview surface is ready. */
    private ActivityController<CTIDLiveDetectActivity> openLiveness(String name, String pno) {
        results.clear();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        IdentityAuthManager.identityFaceAuth(host, "u1", name, pno, true, APP_ID, APP_KEY, results::add);
        // identityFaceAuth only starts IdentifyAuthActivity from the host. It is built here from
        // the captured intent, and the activity it starts for a result is captured the same way.
        caller = Robolectric.buildActivity(IdentifyAuthActivity.class, shadowOf(host).getNextStartedActivity())
                .setup().get();
        liveIntent = shadowOf(caller).getNextStartedActivityForResult();
        ActivityController<CTIDLiveDetectActivity> live =
                Robolectric.buildActivity(CTIDLiveDetectActivity.class, liveIntent.intent).setup();
        SurfaceView preview = live.get().findViewById(live.get().getResources()
                .getIdentifier("_ctid_preview", "id", live.get().getPackageName()));
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // Calling surfaceCreated on each callback of the fake holder stands for the preview
        // surface becoming ready, which feed relies on.
        for (SurfaceHolder.Callback c : holder.getCallbacks()) {
            c.surfaceCreated(holder);
        }
        return live;
    }

    private static void feed(ActivityController<CTIDLiveDetectActivity> live, byte[]... frames) {
        // Reads the activity's private camera field; the preview must already be running for the
        // frames to be delivered.
        Camera camera = ReflectionHelpers.getField(live.get(), "camera");
        assertTrue(shadowOf(camera).isPreviewing());
        for (byte[] f : frames) {
            shadowOf(camera).invokePreviewCallback(f);
        }
    }

    /** Hands the liveness screen's result to IdentifyAuthActivity and waits for the SDK's callback. */
    private AutheResultVo result(ActivityController<CTIDLiveDetectActivity> live) throws Exception {
        ShadowActivity shadow = shadowOf(live.get());
        assertTrue(live.get().isFinishing());
        // Hands the liveness screen's result code and data to IdentifyAuthActivity as
        // onActivityResult would, which leads to the SDK's callback.
        shadowOf(caller).receiveResult(liveIntent.intent, shadow.getResultCode(), shadow.getResultIntent());
        await(() -> !results.isEmpty());
        return results.get(0);
    }

    @Test
    public void faceAuthPassesWithOneBrightFace() throws Exception {
        ActivityController<CTIDLiveDetectActivity> live = openLiveness(ZHANG, ZHANG_NO);
        // Two frames, each with one face centred at x 320, pass. The returned portrait decodes to
        // bytes whose second is 0xD8, part of the JPEG start marker.
        feed(live, frame(320), frame(320));
        AutheResultVo vo = result(live);
        assertResult("0", "身份认证成功", vo);
        byte[] jpeg = Base64.decode(vo.getPortraitData(), Base64.DEFAULT);
        assertEquals(0xd8, jpeg[1] & 0xff);

        live = openLiveness(ZHANG, ZHANG_NO);
        feed(live, frame(320));
        assertFalse(live.get().isFinishing()); // a new session does not compare with the last one's face
    }

    @Test
    public void livenessFailuresGetTheMappedRCodes() throws Exception {
        ActivityController<CTIDLiveDetectActivity> live = openLiveness(ZHANG, ZHANG_NO);
        // Frames with no face never pass, so advancing the main looper by TIMEOUT_MS fires the
        // timeout, mapped to R10.
        feed(live, frame(), frame());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(CTIDLiveDetectActivity.TIMEOUT_MS));
        assertResult("R10", "检测超时", result(live));

        live = openLiveness(ZHANG, ZHANG_NO);
        // Two faces, at x 170 and 470, in one frame give R4.
        feed(live, frame(170, 470));
        assertResult("R4", "请确保屏幕中只有一张人脸", result(live));

        live = openLiveness(ZHANG, ZHANG_NO);
        live.get().onBackPressed();
        assertResult("R0", "人脸检测异常", result(live));
    }
}
