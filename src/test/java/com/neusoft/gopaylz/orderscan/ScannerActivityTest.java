/*
 * Drives ScannerActivity under Robolectric. One test registers a front camera at id 0 and a back
 * camera at id 1, grants the camera permission and feeds synthetic preview frames. It expects the
 * back camera to be opened, a blank frame to be ignored, and the activity to finish with RESULT_OK
 * and the decoded text under the extra "value" once a frame holds a QR code. The other test
 * answers the camera-permission request with a denial and expects a cancelled finish.
 */
package com.neusoft.gopaylz.orderscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ScannerActivityTest {

    /** An NV21 frame of the default 640x480 preview showing a QR code of the text (blank when null). */
    static byte[] frame(String text) throws Exception {
        // NV21 is a full-resolution Y plane followed by a half-height interleaved VU plane, so
        // 640x480 takes 640*480*3/2 = 460800 bytes.
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        Arrays.fill(nv21, (byte) 0xEB);
        if (text != null) {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            for (int y = 0; y < 300; y++) {
                for (int x = 0; x < 300; x++) {
                    // The 300x300 code is painted into the Y plane at x 170..469 and y 90..389,
                    // centred because (640-300)/2 = 170 and (480-300)/2 = 90. Dark modules get
                    // luma 0x10 on the 0xEB background.
                    nv21[(y + 90) * 640 + x + 170] = m.get(x, y) ? (byte) 0x10 : (byte) 0xEB;
                }
            }
        }
        return nv21;
    }

    @Test
    public void backCameraFramesAreDecodedUntilAQrCodeGivesTheValue() throws Exception {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, front);
        ShadowCamera.addCameraInfo(1, back);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class).setup().get();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        scanner.onPreviewFrame(frame(null), null);
        assertFalse(scanner.isFinishing());
        scanner.onPreviewFrame(frame("MSO$$20240301001"), null);
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals("MSO$$20240301001", shadowOf(scanner).getResultIntent().getStringExtra("value"));
    }

    @Test
    public void refusedPermissionClosesWithoutValue() {
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class).setup().get();
        scanner.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());
    }
}
