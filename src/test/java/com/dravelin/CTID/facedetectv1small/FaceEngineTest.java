/*
 * Robolectric test of the face engine. It covers init, ARGB-to-gray conversion, face counts and
 * boxes with and without a region of interest, and the liveness verdict LiveDetect gives after a
 * run of frames. Frames come from SdkTestSupport.frame; each detect call must return 0 before its
 * count is used.
 */
package com.dravelin.CTID.facedetectv1small;

import static com.solraLin.identifyauth.SdkTestSupport.H;
import static com.solraLin.identifyauth.SdkTestSupport.W;
import static com.solraLin.identifyauth.SdkTestSupport.frame;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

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

    /**
     * n carries the array's capacity in and the number of faces found out; the engine fills faces
     * in place.
     */
    private int detect(int motion, byte[] frame, Rect roi) {
        int[] n = {faces.length};
        assertEquals(0, engine.detect(motion, frame, W, H, roi, 60, 0, faces, n));
        return n[0];
    }

    @Test
    public void grayFacesTheRegionOfInterestAndMovementsFollowTheFrames() {
        assertEquals(0, engine.init());
        byte[] gray = new byte[5];
        byte[] argb = {-1, -1, 0, 0, -1, 0, -1, 0, -1, 0, 0, -1, -1, -1, -1, -1, -1, 10, (byte) 200, 100};
        // 20 input bytes make 5 pixels of 4 bytes each, one row high, and each expected gray byte
        // is checked as given.
        assertEquals(0, engine.argbToGray(argb, gray, 5, 1));
        assertArrayEquals(new byte[]{76, (byte) 150, 29, -1, (byte) 132}, gray);
        // Two faces without a region; the region given at the next detect keeps only one of them.
        assertEquals(2, detect(3, frame(170, 470), null));
        assertEquals(80, Math.min(faces[0].faceX, faces[1].faceX));
        assertEquals(1, detect(3, frame(170, 470), new Rect(320, 0, W, H)));
        assertEquals(1, detect(1, frame(320), null));
        assertArrayEquals(new int[]{230, 130, 181, 221}, new int[]{faces[0].faceX, faces[0].faceY, faces[0].faceWidth, faces[0].faceHeight});
        // The face now sits elsewhere; the assertions below expect a still-type check to fail and
        // a shake-type check to pass after these frames.
        detect(1, frame(400), null);
        assertEquals(ErrorCode.NotLive.ordinal(), LiveDetect.working(MovementType.KeepStill));
        assertEquals(ErrorCode.IsLive.ordinal(), LiveDetect.working(MovementType.ShakeHead));
    }
}
