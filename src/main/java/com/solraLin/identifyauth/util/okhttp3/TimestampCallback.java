/*
 * Pairs a success method that receives a timestamp string with a failure method that receives
 * error text.
 */
package com.solraLin.identifyauth.util.okhttp3;

public interface TimestampCallback {

    /**
     * 请求成功回调
     *
     * @param timestamp
     */
    void onTimestampSuccess(String timestamp);

    /**
     * 请求失败
     */
    void onTimestampFailure(String error);
}
