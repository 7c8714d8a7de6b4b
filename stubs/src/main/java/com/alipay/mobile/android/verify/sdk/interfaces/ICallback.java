/*
 * STAND-IN for the face-verification SDK's result callback (com.alipay.mobile.android.verify.sdk), which cannot be had.
 */
package com.alipay.mobile.android.verify.sdk.interfaces;

import java.util.Map;

public interface ICallback {

    /** "resultStatus": "9000" passed, "6001" cancelled. */
    void onResponse(Map<String, String> result);
}
