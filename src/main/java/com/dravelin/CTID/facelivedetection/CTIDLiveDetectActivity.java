/*
 * Runs one liveness session per screen instance and reports its outcome once. onCreate reads the
 * camera choice and brings up the shared face engine. onResume opens the matching camera and arms
 * the time-out. The preview starts from whichever of onResume or surfaceCreated finds both the
 * camera and the surface ready. Each preview frame then goes through face counting, a quality and
 * brightness check and the keep-still liveness test, and each stage either ends the session, shows
 * a hint or records a reason. The field reason keeps the latest cause so the time-out can report
 * it, and the done flag lets only the first finishWith call set the result.
 */
package com.dravelin.CTID.facelivedetection;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.dravelin.CTID.facedetectv1small.FaceDetect;
import com.dravelin.CTID.facedetectv1small.LiveDetect;
import com.dravelin.CTID.facelivedetection.sdk.SdkInitializer;
import com.dravelin.CTID.utilty.ToolsUtilty;

import java.io.ByteArrayOutputStream;

/**
 * The liveness screen: opens the camera that extra "mSet" names (mIsFornt "0" front, "1" back), looks for one face
 * of good quality that keeps still in the preview frames, and returns RESULT_OK with the bundle "result":
 * check_pass + pic_thumbnail (JPEG of the frame), or check_pass false + mBadReason ("001" face lost, "002" more than
 * one face, "004" capture failed, "005" too dark, "006" too bright, "008" time-out). Back gives RESULT_CANCELED.
 */
public class CTIDLiveDetectActivity extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {

    /**
     * Posted again on every onResume and removed in onPause, so each resume restarts the full 15
     * seconds.
     */
    public static final long TIMEOUT_MS = 15000;
    static final int GRAY_THRESHOLD = 60;
    /**
     * Sizes the faces array and is the starting value of the count passed to detect.
     */
    static final int MAX_FACES = 5;
    /**
     * Inclusive bounds: a brightness of exactly 80 or 220 passes, and a quality of 0.5 is enough
     * to pass.
     */
    static final float DARK = 80, BRIGHT = 220, MIN_QUALITY = 0.5f;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Passes a null reason, so finishWith reports whatever reason holds when the time-out fires.
     */
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            finishWith(false, null);
        }
    };
    private final FaceDetect.FaceInfo[] faces = new FaceDetect.FaceInfo[MAX_FACES];
    private FaceDetect faceDetect;
    private Camera camera;
    private Camera.Size size;
    private int angle;
    /**
     * faceSeen turns later empty frames into reason "001"; done makes every later frame and finish
     * call a no-op.
     */
    private boolean front, faceSeen, done;
    /**
     * Stays the reported reason if the time-out fires before any frame records a more specific
     * one.
     */
    private String reason = "008";
    private TextView hint;
    private SurfaceHolder holder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(res("layout", "_ctid_live_detect_layout"));
        hint = findViewById(res("id", "_ctid_hint"));
        SurfaceView preview = findViewById(res("id", "_ctid_preview"));
        preview.getHolder().addCallback(this);
        Bundle set = getIntent().getBundleExtra("mSet");
        // A missing bundle or any value other than "1" selects the front camera.
        front = set == null || !"1".equals(set.getString("mIsFornt"));
        SdkInitializer.init(getApplicationContext());
        faceDetect = SdkInitializer.getFaceDetect();
        faceDetect.init(); // a new session: the engine forgets the faces of the last one
        // Gives every slot an instance before the first detect call reads the array.
        for (int i = 0; i < MAX_FACES; i++) {
            faces[i] = new FaceDetect.FaceInfo();
        }
    }

    private int res(String type, String name) {
        return ToolsUtilty.getResIdByTypeAndName(this, type, name);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Falls back to camera 0 when no camera has the wanted facing.
            int id = 0;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if ((info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) == front) {
                    id = i;
                    break;
                }
            }
            // Re-reads the info for the chosen id, because after a loop without a match info holds
            // the last camera's data.
            Camera.getCameraInfo(id, info);
            camera = Camera.open(id);
            angle = info.orientation;
            // Mirrors the front camera's angle, e.g. an orientation of 270 gives (360 - 270) % 360
            // = 90, and the modulo turns 0 into 0 instead of 360.
            camera.setDisplayOrientation(front ? (360 - info.orientation) % 360 : info.orientation);
            size = camera.getParameters().getPreviewSize();
            camera.setPreviewCallback(this);
            // After a pause the surface can still exist, so surfaceCreated would not run again and
            // the preview is started here.
            if (holder != null) {
                surfaceCreated(holder);
            }
        } catch (RuntimeException e) {
            // A camera that cannot be opened or set up ends the session, and the return skips
            // arming the time-out.
            finishWith(false, "004");
            return;
        }
        handler.postDelayed(timeout, TIMEOUT_MS);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(timeout);
        if (camera != null) {
            // The callback is cleared before stopping and releasing, so no frame reaches
            // onPreviewFrame with a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Kept even when the camera is not open yet, so a later onResume can start the preview.
        holder = surfaceHolder;
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (Exception e) {
            finishWith(false, "004");
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        holder = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // Skips frames after the result is set and frames shorter than the luminance plane of
        // width times height.
        if (done || data == null || data.length < size.width * size.height) {
            return;
        }
        LiveDetect.releaseSignal();
        // Starts at the capacity of faces; after detect, its first slot is read as the number of
        // faces found.
        int[] count = {MAX_FACES};
        // A nonzero return drops this frame without changing the hint or the reason.
        if (faceDetect.detect(1, data, size.width, size.height, null, GRAY_THRESHOLD, angle, faces, count) != 0) {
            return;
        }
        if (count[0] > 1) {
            finishWith(false, "002");
            return;
        }
        if (count[0] == 0) {
            // Before any face has been seen, an empty frame leaves reason as it was.
            if (faceSeen) {
                reason = "001";
            }
            showHint("ctid_hint_keep");
            return;
        }
        faceSeen = true;
        FaceDetect.FaceInfo f = faces[0];
        FaceDetect.FaceQualityInfo q = new FaceDetect.FaceQualityInfo();
        int[] box = {f.faceX, f.faceY, f.faceWidth, f.faceHeight};
        if (faceDetect.getFaceQuality(data, box, q, size.width, size.height) != 0) {
            return;
        }
        // Both brightness branches record a reason, so a time-out reports the last lighting
        // problem seen.
        if (q.brightness < DARK) {
            reason = "005";
            showHint("ctid_hint_dark");
            return;
        }
        if (q.brightness > BRIGHT) {
            reason = "006";
            showHint("ctid_hint_bright");
            return;
        }
        // Reached only with exactly one face of acceptable brightness; the result is compared with
        // ErrorCode ordinals.
        int live = LiveDetect.working(LiveDetect.MovementType.KeepStill);
        if (live == LiveDetect.ErrorCode.MoveCloser.ordinal() || live == LiveDetect.ErrorCode.MoveFarther.ordinal()) {
            showHint("ctid_hint_distance");
        } else if (live == LiveDetect.ErrorCode.IsLive.ordinal() && q.quality >= MIN_QUALITY) {
            finishWith(true, null, data);
        } else {
            showHint("ctid_hint_keep");
        }
    }

    private void showHint(String name) {
        hint.setText(res("string", name));
    }

    private void finishWith(boolean pass, String badReason) {
        finishWith(pass, badReason == null ? reason : badReason, null);
    }

    private void finishWith(boolean pass, String badReason, byte[] frame) {
        // The time-out, camera errors and frames can each call this, and only the first call sets
        // the result.
        if (done) {
            return;
        }
        done = true;
        Bundle result = new Bundle();
        if (frame != null) {
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            Bitmap image = Bitmap.createBitmap(nv21ToArgb(frame, size.width, size.height), size.width, size.height,
                    Bitmap.Config.ARGB_8888);
            // A frame that fails to compress turns a pass into a failure with "004".
            if (image.compress(Bitmap.CompressFormat.JPEG, 90, jpeg)) {
                result.putByteArray("pic_thumbnail", jpeg.toByteArray());
            } else {
                pass = false;
                badReason = "004";
            }
        }
        result.putBoolean("check_pass", pass);
        if (!pass) {
            result.putString("mBadReason", badReason);
        }
        setResult(RESULT_OK, new Intent().putExtra("result", result));
        finish();
    }

    /**
     * NV21 holds a full width-by-height Y plane followed by interleaved V and U bytes, one pair
     * per 2x2 block. For w=4, h=2, x=3, y=1: uv = 8 + 0*4 + 2 = 10, so V is byte 10 and U is byte
     * 11.
     */
    private static int[] nv21ToArgb(byte[] nv21, int w, int h) {
        int[] argb = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int lum = nv21[y * w + x] & 0xff, uv = w * h + (y >> 1) * w + (x & ~1);
                int v = (nv21[uv] & 0xff) - 128, u = (nv21[uv + 1] & 0xff) - 128;
                // Packs an opaque alpha with red in bits 16-23, green in bits 8-15 and blue in
                // bits 0-7.
                argb[y * w + x] = 0xff000000 | clamp(lum + 1.402 * v) << 16
                        | clamp(lum - 0.344 * u - 0.714 * v) << 8 | clamp(lum + 1.772 * u);
            }
        }
        return argb;
    }

    private static int clamp(double c) {
        // Truncates toward zero after clamping, e.g. 300.7 gives 255, -3 gives 0 and 12.9 gives
        // 12.
        return c < 0 ? 0 : c > 255 ? 255 : (int) c;
    }
}
