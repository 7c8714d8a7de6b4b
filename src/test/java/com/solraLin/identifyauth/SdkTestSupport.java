package com.solraLin.identifyauth;

import java.util.Arrays;

/** Shared by the SDK tests: the app's id and key, camera frames. */
public final class SdkTestSupport {

    public static final String APP_ID = "gopaylz-app";
    public static final String APP_KEY = "5E8B2F47A1C94D0B8E6A3F21C7D95B40";
    public static final int W = 640, H = 480;

    private SdkTestSupport() {
    }

    /** A W x H NV21 frame: gray 20, and per centre x a textured bright ellipse face (gray 110..190, 181 x 221). */
    public static byte[] frame(int... centresX) {
        byte[] f = new byte[W * H * 3 / 2];
        Arrays.fill(f, W * H, f.length, (byte) 128);
        int seed = 1;
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                int v = 20;
                for (int cx : centresX) {
                    double dx = (x - cx) / 90.0, dy = (y - 240) / 110.0;
                    if (dx * dx + dy * dy <= 1) {
                        seed = seed * 1103515245 + 12345;
                        v = 110 + (seed >>> 16) % 81;
                    }
                }
                f[y * W + x] = (byte) v;
            }
        }
        return f;
    }
}
