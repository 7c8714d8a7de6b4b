/*
 * Wraps a native library for face detection, face-quality scoring and ARGB-to-gray conversion.
 * Each entry point returns -8 when the library failed to load or the native call throws, and
 * otherwise returns the native result code. detect writes its settings into a shared int array,
 * calls the native detector under a static lock, then reads the face count and per-face records
 * back out of that same array into caller-supplied FaceInfo objects. getFaceQuality fills a
 * 20-float buffer through getFaceQualityRaw, unpacks it with fillQualityInfo and remaps the
 * quality score onto a 0..1 curve.
 */
package com.dravelin.CTID.facedetectv1small;

import android.graphics.Rect;

public class FaceDetect
{
    /**
     * Static, so it is one monitor for every instance: detect holds it for the whole call, and
     * detections from all FaceDetect objects run one at a time.
     */
    private static Object lock ;
    /**
     * Set once by the static initializer; init, getFaceQualityRaw, getFaceQuality and argbToGray
     * return -8 while it is false.
     */
    private static boolean libLoaded ;
    /**
     * In/out buffer for jniFaceDetect: detect writes settings into indexes 0-7, and after the call
     * index 0 is read as the face count, with face records after it.
     */
    private int[] params = new int[164];
    static {
        try {
            // Catching Throwable covers UnsatisfiedLinkError, so a missing library never fails
            // class loading; it only leaves libLoaded false.
            System.loadLibrary("FaceLiveDetect_CTID");
            libLoaded = true ;
        } catch (Throwable e) {
            libLoaded = false ;
        }

        lock = new Object();
    }

    /**
     * Face box in pixels, plus a confidence that detect divides by 1000 from the native integer.
     */
    public static class FaceInfo
    {
        public int faceX = 0;
        public int faceY = 0;
        public int faceWidth = 0;
        public int faceHeight = 0;
        public float confidence = 0;
    }

    /**
     * Filled by fillQualityInfo; flagLow, flagHigh, code, status, mask and extra come from the raw
     * bits of packed floats, not from numeric values.
     */
    public static class FaceQualityInfo
    {
        public byte flagLow           ;
        public byte flagHigh          ;
        public short code;
        public byte status;

        public float quality          ;
        public float illumination     ;
        public float sharpness        ;

        public float pitch            ;
        public float yaw              ;
        public float roll             ;

        public float occlusion        ;
        public float leftEyeScore     ;
        public float rightEyeScore    ;
        public float mouthScore       ;
        public float noseScore        ;
        public float chinScore        ;
        public float faceScore        ;

        public float blur             ;
        public float brightness       ;

        public byte mask                   ;
        public int extra                   ;
    }

    public int init()
    {
        if (!libLoaded)
            return -8 ;   // LIB not loaded.
        try {
            return jniInitFaceDetect();
        } catch (Throwable e) {
            return -8;
        }
    }

    /**
     * Reads 17 floats in a fixed order starting at index 0, so data needs at least 17 entries; it
     * always returns 0.
     */
    private int fillQualityInfo(float[] data, FaceQualityInfo info)
    {
        int n = 0 ;
        info.pitch = data[n++];
        info.yaw   = data[n++];
        info.roll  = data[n++];

        info.blur  = data[n++]  ;
        info.brightness = data[n++]  ;

        info.occlusion = data[n++]  ;
        info.leftEyeScore = data[n++]  ;
        info.quality = data[n++]   ;
        info.illumination = data[n++]  ;
        info.sharpness = data[n++]  ;

        // packed flag bytes are stored in the raw bits of the float
        int flag = Float.floatToIntBits(data[n++])  ;
        // The four bytes of the bit pattern go, lowest first, to flagLow, flagHigh, code and
        // status.
        info.flagLow = (byte)(flag >> (0));
        info.flagHigh = (byte)(flag >> (8));
        // The byte cast comes before widening to short, so code keeps only bits 16-23,
        // sign-extended: bits 0x00FF0000 give code -1.
        info.code = (byte)(flag >> (16));
        info.status = (byte)(flag >> (24));
        info.mouthScore = data[n++]  ;
        info.noseScore  = data[n++]  ;
        info.chinScore  = data[n++]  ;
        info.rightEyeScore  = data[n++]  ;
        info.faceScore      = data[n++]  ;

        flag = Float.floatToIntBits(data[n++])  ;
        info.mask =(byte)(flag  >> (0));
        // The arithmetic shift keeps the sign, so extra gets the upper 24 bits: bits 0xFFFFFF00
        // give -1.
        info.extra = flag >> (8);
        return 0 ;
    }

    public int getFaceQuality(byte[] data, int[] params, FaceQualityInfo info, int width, int height)
    {
        if (!libLoaded)
            return -8 ;   // LIB not loaded.

        float[] rawDataBuffer = new float[20];
        // Index 9 is seeded with 2 before the native call; fillQualityInfo later reads that slot
        // as sharpness.
        rawDataBuffer[9] = 2 ;
        int ret = getFaceQualityRaw(data, params, rawDataBuffer, width, height);
        if(ret == 0){
            fillQualityInfo(rawDataBuffer, info);
            // Maps the raw score q to 1/(1+3^(3-2q)): q=0 gives 1/28, about 0.036; q=1.5 gives
            // 0.5; q=3 gives 27/28, about 0.964.
            info.quality = (float)(1 /(1 + (Math.pow(3.0f, 3.0 - info.quality * 2))));
        }
        return ret;
    }

    public int getFaceQualityRaw(byte[] data, int[] params, float[] rawData, int width, int height)
    {
        if (!libLoaded)
            return -8 ;   // LIB not loaded.
        try {
            // Passes null for the nv21 and moreInfo arguments and hands params on as the
            // detectResult argument.
            return jniGetFaceQuality(data, null, width, height, params, rawData, null);
        } catch (Throwable en) {
            return -8;
        }
    }

    /**
     * facesize[0] is the capacity of dets on entry and the number of faces filled on return. dets
     * must already hold FaceInfo objects up to that capacity. Unlike the other entry points, it
     * does not check libLoaded; a native throw still yields -8.
     */
    public int detect(int motion, byte[] data, int width, int height, Rect Roi, int gray_threshold, int angle, FaceInfo[] dets, int[] facesize)
    {
        synchronized (lock)
        {
            params[0] = motion ;
            params[1] = 1 ;

            // A null Roi is sent to the native side as an all-zero rectangle.
            if(Roi != null)
            {
                params[2] = Roi.left;
                params[3] = Roi.top;
                params[4] = Roi.right;
                params[5] = Roi.bottom;
            }
            else
            {
                params[2] = 0;
                params[3] = 0;
                params[4] = 0;
                params[5] = 0;
            }
            params[6] = gray_threshold ;
            params[7] = angle;
            int max_num_of_faces = facesize[0] ;
            int num_of_faces = 0;
            // Cleared before the call, so facesize[0] reads 0 on every error return.
            facesize[0] = 0 ;
            int ret = 0 ;
            try {
                ret = jniFaceDetect(data, params, width, height);
            } catch (Throwable e) {
                return -8;
            }

            if (ret != 0)
                return ret ;

            // A negative count leaves facesize[0] at 0, and no faces are copied.
            if (params[0] >= 0)
            {
                // Clamped to the caller's capacity: 5 detected faces with facesize[0]=3 on entry
                // copies 3.
                num_of_faces = Math.min(params[0], max_num_of_faces);
                facesize[0] = num_of_faces;
            }

            // Records are 8 ints from index 2 by default, or 5 ints from index 1 when motion is 3.
            // For example, face 1 in the default layout has x at index 10 and its motion-1
            // confidence at 16; with motion 3 it has x at 6 and confidence at 10.
            int offset = 2 ;
            int faceinfoSize = 8 ;
            if (3 == motion)
            {
                offset = 1 ;
                faceinfoSize = 5 ;
            }

            // params[0] holds the face count; face records of faceinfoSize ints start at offset
            for (int i = 0; i < facesize[0]; i++)//facesize[0]为人脸数目
            {
                // 位置
                dets[i].faceX = params[i*faceinfoSize+offset] ;
                dets[i].faceY = params[i*faceinfoSize+1+offset]  ;

                dets[i].faceWidth  = params[i*faceinfoSize+2+offset] ;
                dets[i].faceHeight = params[i*faceinfoSize+3+offset] ;

                // 置信度
                if(3 == motion)
                {
                    // A stored 1234 becomes confidence 1.234. For motions other than 1 and 3,
                    // confidence is left as it was.
                    dets[i].confidence = (float)params[i*faceinfoSize+4+offset]/1000;
                }
                if(1 == motion)
                {
                    dets[i].confidence = (float)params[i*faceinfoSize+6+offset]/1000;
                }
            }
            return  ret ;
        }
    }

    /**
     * Returns -8 when the library is absent or the native call throws; otherwise returns the
     * native result.
     */
    public int argbToGray(byte[] argb, byte[] gray, int width, int height)
    {
        if (!libLoaded)
            return -8 ;   // LIB not loaded.

        try {
            return jniARGBtoGray(argb, gray, width, height);
        } catch (Throwable en) {
            return -8;
        }
    }
    private native int jniInitFaceDetect();
    private native int jniFaceDetect(byte[] data, int[] params, int width, int height);
    private native int jniARGBtoGray(byte[] argb, byte[] gray, int width, int height);
    private native int jniGetFaceQuality(byte[] imageData, byte[] nv21, int width, int height, int[] detectResult, float[] rawDataBuffer, byte[] moreInfo);
}
