package com.solraLin.identifyauth.util.okhttp3;

public interface TimestampCallback {

    /**
     * 请求成功回调
     *
     * @param p
     */
    void onTimestampSuccess(String p);

    /**
     * 请求失败
     */
    void onTimestampFailure(String p);
}
