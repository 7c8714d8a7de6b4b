/*
 * STAND-IN for the Umeng analytics SDK's UMConfigure: init only records that it ran.
 */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    private static boolean initialized;

    public static void init(Context context, int deviceType, String pushSecret) {
        initialized = context != null;
    }

    public static boolean getInitStatus() {
        return initialized;
    }
}
