/*
 * Drives a native 3D liveness routine from a single background loop. start lazily creates a
 * LiveDetectThread that repeatedly calls working(Idle). When a call returns in under 10 ms, the
 * thread blocks on the shared semaphore until releaseSignal adds a permit; slower calls loop again
 * at once. working sends the MovementType ordinal to native code, so the enum's declaration order
 * is part of that interface.
 */
package com.dravelin.CTID.facedetectv1small;

import android.util.Log;

import java.util.concurrent.Semaphore;

/**
 * 3D活体检测类，由本地库FaceLiveDetect_CTID实现。
 */
public class LiveDetect {
    private static boolean libLoaded ;
    static {
        try {
            System.loadLibrary("FaceLiveDetect_CTID");
            libLoaded = true ;
        } catch (Throwable e) {
            libLoaded = false ;
        }
    }
    public static int start()
    {
        // Creates and starts the thread only on the first call; later calls return 0 without
        // starting another.
        if (detectThread == null) {
            detectThread = new LiveDetectThread();
            detectThread.setRunning(true);
            detectThread.start();
        }
        return 0;
    }

    public static int working(MovementType type)
    {
        int ret = 0 ;

        try {
            // Passes the enum position, for example Idle is 6, so reordering MovementType changes
            // what native code receives. libLoaded is not consulted here; a throw, such as a
            // missing library, turns into -8.
            ret = jniLive3DDetectWorking(type.ordinal());
        } catch (Throwable e) {
            e.printStackTrace();
            ret = -8;
        }

        return ret ;
    }

    public static int releaseSignal()
    {
        // Each call adds one permit, and permits accumulate, so three releases let the loop skip
        // three waits.
        signal.release() ;
        return  0 ;
    }

    public static enum ErrorCode
    {
        NoError,
        IsLive,
        NotLive,
        NoFace,
        NotSingleFace,
        MoveCloser,
        MoveFarther,
        FaceDetectError,
        LiveDetectError,
        BadMovementType,
        BadColor,
        Bad3DStructure,
        BadContinuity,
    }

    public enum MovementType
    {
        KeepStill,
        ShakeHead,
        NodHead,
        LeftShakeHead,
        RightShakeHead,
        Movement3D,
        Idle,
    };

    public static class DetectResult
    {
        public int left = 0;
        public int top = 0;
        public int right = 0;
        public int bottom = 0;
        public int flags = 0;
        public int state = 0;
    }

    /**
     * Starts with one permit, so the first fast iteration passes acquire without blocking.
     */
    private static final Semaphore signal = new Semaphore(1);
    private static native int jniLive3DDetectWorking(int type);

    public static class LiveDetectThread extends Thread
    {
        public void setRunning(boolean running)
        {
            this.running = running;
        }

        public void run()
        {
            while (this.running)
            {
                long start = System.currentTimeMillis();
                LiveDetect.working(MovementType.Idle);
                long costTime = System.currentTimeMillis() - start;
                // A call faster than 10 ms parks the thread until a permit is available; an
                // interrupt is swallowed and the loop simply continues.
                if (costTime < 10) {
                    Log.d("LiveDetect", "THIDLive3DDetectProcess_Working Sleep costTime = " + costTime + "ms");
                    try {
                        signal.acquire();
                    } catch (InterruptedException ignored) {
                    }
                } else {
                    Log.d("LiveDetect", "THIDLive3DDetectProcess_Working costTime = " + costTime + "ms");
                }
            }
        }

        /**
         * Read at the top of each pass, so setRunning(false) takes effect only after the current
         * pass, and after any pending acquire returns.
         */
        private boolean running = true;
    }

    private static LiveDetectThread detectThread ;
}
