/*
 * Thin wrappers over Log.e. String.valueOf turns a null message into the text "null", and the
 * Class overload uses the simple class name as the tag.
 */
package com.neusoft.gopaylz.base.utils;

import android.util.Log;

public class LogUtil {

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(Class<?> cls, String msg) {
        e(cls.getSimpleName(), msg);
    }
}
