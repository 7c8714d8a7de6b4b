package com.dravelin.CTID.facelivedetection.sdk;

import android.content.Context;

import com.dravelin.CTID.facedetectv1small.FaceDetect;
import com.dravelin.CTID.facedetectv1small.LiveDetect;

/**
 * One-time start of the face-liveness SDK: initialises the face engine and starts the live-detect worker.
 */
public class SdkInitializer {

    private static FaceDetect faceDetect;

    public static synchronized void init(Context context) {
        if (faceDetect == null) {
            faceDetect = new FaceDetect();
            faceDetect.init();
            LiveDetect.start();
        }
    }

    /** The initialised engine (null before init). */
    public static synchronized FaceDetect getFaceDetect() {
        return faceDetect;
    }
}
