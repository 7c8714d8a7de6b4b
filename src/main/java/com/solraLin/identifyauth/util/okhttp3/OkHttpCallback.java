/*
 * Receives an OkHttp3Utils POST's body text or error message on HttpHandler's thread.
 */
package com.solraLin.identifyauth.util.okhttp3;

public interface OkHttpCallback {

    /**
     * 请求成功回调
     *
     * @param result
     */
    void onSuccess(String result);

    /**
     * 请求失败
     */
    void onFailure(String error);
}
