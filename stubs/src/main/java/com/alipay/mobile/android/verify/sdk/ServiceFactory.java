/*
 * STAND-IN for the face-verification SDK (com.alipay.mobile.android.verify.sdk.ServiceFactory), which cannot be had.
 * startService shows a plain pass/cancel dialog for the certification and answers resultStatus "9000" (pass) or
 * "6001" (cancel). The verdict on the face itself is the backend's, asked by the app for that certifyId.
 */
package com.alipay.mobile.android.verify.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.android.verify.sdk.interfaces.ICallback;

import java.util.Collections;
import java.util.UUID;

public class ServiceFactory {

    public static ServiceFactory build() {
        return new ServiceFactory();
    }

    /** A fresh business code for one verification. */
    public String getBizCode(Context context) {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public void startService(Activity activity, JSONObject params, final ICallback callback) {
        new AlertDialog.Builder(activity)
                .setTitle("刷脸认证")
                .setMessage(params.getString("certifyId"))
                .setCancelable(false)
                .setPositiveButton("通过", (d, w) -> callback.onResponse(Collections.singletonMap("resultStatus", "9000")))
                .setNegativeButton("取消", (d, w) -> callback.onResponse(Collections.singletonMap("resultStatus", "6001")))
                .show();
    }
}
