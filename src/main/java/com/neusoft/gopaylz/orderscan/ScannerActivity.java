/*
 * The camera and the preview surface come up in either order, and whichever arrives second starts
 * the preview. onResume checks the permission and opens the first back camera that succeeds;
 * surfaceCreated stores the holder. openCamera starts the preview if the holder exists, and
 * surfaceCreated does so if the camera is open. Each preview frame is decoded in onPreviewFrame
 * until one succeeds. onPause releases the camera, and the next onResume opens it again.
 */
package com.neusoft.gopaylz.orderscan;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.neusoft.gopaylz.R;
import com.neusoft.gopaylz.base.utils.LogUtil;
import com.neusoft.gopaylz.base.utils.PermissionUtils;
import com.neusoft.gopaylz.core.ui.activity.SiActivity;
import com.neusoft.gopaylz.function.actionbar.SiActionBar;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

/**
 * The QR scanner: the back camera's preview frames (NV21) are decoded with zxing until one holds a QR code, whose
 * text comes back as RESULT_OK with "value". Back, a refused permission or no camera: RESULT_CANCELED.
 */
public class ScannerActivity extends SiActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Matched in onRequestPermissionsResult to recognise the camera request.
     */
    private static final int REQUEST_CAMERA = 1;
    /**
     * One immutable map asking the reader to try harder, shared by every decode.
     */
    private static final Map<DecodeHintType, Object> HINTS = Collections.<DecodeHintType, Object>singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE);

    private SurfaceView surfaceView;
    /**
     * Non-null only between surfaceCreated and surfaceDestroyed; openCamera checks it before
     * starting the preview.
     */
    private SurfaceHolder surface;
    /**
     * Non-null from a successful open until onPause; it also serves as the flag that the camera is
     * open.
     */
    private Camera camera;
    /**
     * Read once per open; every frame is interpreted with these dimensions.
     */
    private Camera.Size size;
    /**
     * Reused for every frame and reset in onPreviewFrame's finally block.
     */
    private final QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);
        // Set first so every exit except a decoded frame reports RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
    }

    @Override
    protected void initData() {
        SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, getString(R.string.account_scan_title));
    }

    @Override
    protected void initEvent() {
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera is opened only when the check passes; a refusal is handled in
        // onRequestPermissionsResult.
        if (PermissionUtils.checkPermissionArray(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA)) {
            openCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A refusal shows a toast and finishes with the result still canceled.
        if (requestCode == REQUEST_CAMERA && !PermissionUtils.verifyPermissions(grantResults)) {
            Toast.makeText(this, R.string.account_scan_no_permission, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    private void openCamera() {
        // Keeps to one camera handle if this runs again while the camera is already open.
        if (camera != null) {
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Stops at the first back camera that opens; a failed open is logged and the next back
        // camera is tried.
        for (int i = 0; i < Camera.getNumberOfCameras() && camera == null; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                try {
                    camera = Camera.open(i);
                } catch (RuntimeException e) {
                    LogUtil.e(ScannerActivity.class, e.getMessage());
                }
            }
        }
        // No back camera, or none that opened, ends the screen with a toast and a canceled result.
        if (camera == null) {
            Toast.makeText(this, R.string.account_scan_no_camera, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        size = camera.getParameters().getPreviewSize();
        // Rotates only the on-screen preview; the bytes given to onPreviewFrame keep the sensor's
        // orientation.
        camera.setDisplayOrientation(90);
        camera.setPreviewCallback(this);
        // If the surface does not exist yet, surfaceCreated starts the preview once it does.
        if (surface != null) {
            startPreview();
        }
    }

    private void startPreview() {
        try {
            // An IOException is only logged, leaving the screen without a preview.
            camera.setPreviewDisplay(surface);
            camera.startPreview();
        } catch (IOException e) {
            LogUtil.e(ScannerActivity.class, e.getMessage());
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // Drops frames that arrive after onPause released the camera or after a result was set, so
        // only one result is sent.
        if (camera == null || isFinishing()) {
            return;
        }
        try {
            // The first width times height bytes of an NV21 frame are the luminance plane. For a
            // 640x480 preview, that is the first 307200 bytes. The source is the whole frame,
            // unmirrored.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
            // When a frame holds no readable QR code, decode throws a ReaderException, which the
            // catch below ignores.
            String text = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), HINTS).getText();
            setResult(RESULT_OK, new Intent().putExtra("value", text));
            finish();
        } catch (ReaderException e) {
            // no QR code in this frame: wait for the next one
        } finally {
            // Clears the reader's state so one frame's attempt does not affect the next.
            reader.reset();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // The callback is cleared before stopping and releasing so no frame reaches a released
            // camera; nulling the field lets the next onResume reopen it.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The first time the holder is stored, the preview starts at once if the camera is already
        // open.
        surface = holder;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so a later openCamera does not start a preview on a destroyed surface; the
        // camera itself is released in onPause.
        surface = null;
    }
}
