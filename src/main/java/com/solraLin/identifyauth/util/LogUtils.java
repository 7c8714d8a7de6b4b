package com.solraLin.identifyauth.util;

import android.util.Log;

public class LogUtils {

    /**
     * 是否打印日志
     */
    public static final boolean DEBUG = false;

    /**
     * 打印Debug
     *
     * @param tag
     * @param msg
     */
    public static void d(String tag, Object msg) {
        if(DEBUG){
            if (msg != null) {
                Log.d(tag, msg.toString());
            }

        }
    }

    /**
     * 打印error
     *
     * @param tag
     * @param msg
     */
    public static void e(String tag, Object msg) {
        if(DEBUG){
            if (msg != null) {
                Log.e(tag, msg.toString());
            }

        }
    }

    /***
     * 打印Info
     * @param tag
     * @param msg
     */
    public static void i(String tag, Object msg) {
        if(DEBUG){
            if (msg != null) {
                Log.i(tag, msg.toString());
            }
        }
    }

    /**
     * 打印Verbose
     *
     * @param tag
     * @param msg
     */
    public static void v(String tag, Object msg) {
        if(DEBUG){
            if (msg != null) {
                Log.v(tag, msg.toString());
            }

        }
    }

    /**
     * 打印Warn
     *
     * @param tag
     * @param msg
     */
    public static void w(String tag, Object msg) {
        if(DEBUG){
            if (msg != null) {
                Log.w(tag, msg.toString());
            }

        }
    }
}
