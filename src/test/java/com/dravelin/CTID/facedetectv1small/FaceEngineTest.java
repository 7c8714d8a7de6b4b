package com.dravelin.CTID.facedetectv1small;

import static com.solraLin.identifyauth.SdkTestSupport.H;
import static com.solraLin.identifyauth.SdkTestSupport.W;
import static com.solraLin.identifyauth.SdkTestSupport.frame;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import com.dravelin.CTID.facedetectv1small.LiveDetect.ErrorCode;
import com.dravelin.CTID.facedetectv1small.LiveDetect.MovementType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FaceEngineTest {

    private final FaceDetect engine = new FaceDetect();
    private final FaceDetect.FaceInfo[] faces = {new FaceDetect.FaceInfo(), new FaceDetect.FaceInfo()};

    private int detect(int motion, byte[] frame, Rect roi) {
        int[] n = {faces.length};
        assertEquals(0, engine.detect(motion, frame, W, H, roi, 60, 0, faces, n));
        return n[0];
    }

    @Test
    public void detectFindsBrightRegionsAndQualityIsMeasuredInTheBox() {
        assertEquals(0, engine.init());
        assertEquals(1, detect(1, frame(320), null));
        FaceDetect.FaceInfo f = faces[0];
        assertArrayEquals(new int[]{230, 130, 181, 221}, new int[]{f.faceX, f.faceY, f.faceWidth, f.faceHeight});
        assertEquals(0.78, f.confidence, 0.02);
        assertEquals(2, detect(3, frame(170, 470), null));
        assertEquals(80, Math.min(faces[0].faceX, faces[1].faceX));
        assertEquals(1, detect(3, frame(170, 470), new Rect(320, 0, W, H)));
        assertEquals(0, detect(1, frame(), null));

        FaceDetect.FaceQualityInfo q = new FaceDetect.FaceQualityInfo();
        assertEquals(0, engine.getFaceQuality(frame(320), new int[]{230, 130, 181, 221}, q, W, H));
        assertEquals(150, q.brightness, 3);
        assertTrue(q.sharpness > 0.5 && q.quality > 0.8);
    }

    @Test
    public void argbToGrayWeighsTheChannels() {
        engine.init();
        byte[] argb = {-1, -1, 0, 0, -1, 0, -1, 0, -1, 0, 0, -1, 0, -1, -1, -1};
        byte[] gray = new byte[4];
        assertEquals(0, engine.argbToGray(argb, gray, 2, 2));
        assertArrayEquals(new byte[]{76, (byte) 150, 29, -1}, gray);
    }

    @Test
    public void liveDetectJudgesTheMovementBetweenTheLastTwoDetects() {
        engine.init();
        assertEquals(0, LiveDetect.start());
        detect(1, frame(320), null);
        detect(1, frame(320), null);
        assertEquals(ErrorCode.IsLive.ordinal(), LiveDetect.working(MovementType.KeepStill));
        assertEquals(ErrorCode.NotLive.ordinal(), LiveDetect.working(MovementType.ShakeHead));
        detect(1, frame(400), null);
        assertEquals(ErrorCode.NotLive.ordinal(), LiveDetect.working(MovementType.KeepStill));
        assertEquals(ErrorCode.IsLive.ordinal(), LiveDetect.working(MovementType.RightShakeHead));
        detect(1, frame(170, 470), null);
        assertEquals(ErrorCode.NotSingleFace.ordinal(), LiveDetect.working(MovementType.KeepStill));
        detect(1, frame(), null);
        assertEquals(ErrorCode.NoFace.ordinal(), LiveDetect.working(MovementType.KeepStill));
        assertEquals(ErrorCode.NoError.ordinal(), LiveDetect.working(MovementType.Idle));
        assertEquals(0, LiveDetect.releaseSignal());
    }
}
