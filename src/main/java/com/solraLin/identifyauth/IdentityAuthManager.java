/*
 * Gives callers two entry points, and each first stores the caller's AutheCallBack in a shared
 * static field. identityFaceAuth then opens IdentifyAuthActivity for a face check, while
 * identityAuth sends a request without a face image directly through ApiUtils. The static Call
 * fields hold requests so cancelRequest can stop them. Starting a new authentication overwrites
 * the callback of any earlier one.
 */
package com.solraLin.identifyauth;

import android.content.Context;
import android.content.Intent;

import com.solraLin.identifyauth.callback.AutheCallBack;

import okhttp3.Call;

/**
 * Name: IdentityAuthManager
 * Description：身份认证管理类
 */
public class IdentityAuthManager {

    public static final String TAG = "IdentityAuthManager";

    public static AutheCallBack autheCallBack;
    public static Call getTimestampCall;
    public static Call identityAuthCall;
    /**
     * 描述：获取人脸验证SDK
     *
     * @param context
     */
    public static void identityFaceAuth(Context context,String businessUserID,String name,String idCardNum,boolean isFront,String AppID,String AppKey,AutheCallBack autheCallBack) {
        IdentityAuthManager.autheCallBack = autheCallBack;
        Intent intent = new Intent();
        intent.putExtra("businessUserID",businessUserID);
        intent.putExtra("AppID",AppID);
        intent.putExtra("AppKey",AppKey);
        intent.putExtra("name",name);
        intent.putExtra("idCardNum",idCardNum);
        intent.putExtra("isFront",isFront);
        intent.setClass(context, IdentifyAuthActivity.class);
        // Because no FLAG_ACTIVITY_NEW_TASK is added, context should be an Activity.
        context.startActivity(intent);
    }

    /**
     * 描述：获取验证SDK接口（无需人脸）
     *
     * @param businessUserID
     * @param AppID
     * @param AppKey
     * @param autheCallBack
     */
    public static void identityAuth(String businessUserID,String name,String idCardNum,String AppID,String AppKey,AutheCallBack autheCallBack) {
        IdentityAuthManager.autheCallBack = autheCallBack;
        // Uses the no-argument ApiUtils constructor, so no Activity is involved on this path.
        ApiUtils apiUtils = new ApiUtils();
        apiUtils.identityAuth(businessUserID,AppID,AppKey,name,idCardNum,"1","");
    }

    /**
     * 描述：取消身份验证请求
     */
    public static void cancelRequest() {
        // The null and isCanceled checks let this run before any request exists, or more than
        // once.
        if (getTimestampCall != null && !getTimestampCall.isCanceled()) {
            getTimestampCall.cancel();
        }
        if (identityAuthCall  != null && !identityAuthCall.isCanceled()) {
            identityAuthCall.cancel();
        }
    }
}
