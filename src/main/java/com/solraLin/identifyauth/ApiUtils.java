/*
 * Runs a two-step identity authentication over HTTP. It fetches a timestamp for the appId, then
 * posts the name, ID number, auth level and base64 photo together with that timestamp and a
 * signature computed with appKey. Both pending Call objects are kept in IdentityAuthManager
 * statics. Results reach IdentityAuthManager.autheCallBack, when set, as an AutheResultVo, and the
 * Activity given to the constructor is then finished. Result codes are "0" for success, "1" for a
 * timestamp-step failure, "2" for an auth transport failure, "3" for an unreadable auth response,
 * the server's resultCode when it is not "Success", and "F0" to "F25" for a rejected
 * authentication.
 */
package com.solraLin.identifyauth;

import android.app.Activity;
import android.text.TextUtils;

import com.solraLin.identifyauth.callback.AutheResultVo;
import com.solraLin.identifyauth.util.ParameterUtil;
import com.solraLin.identifyauth.util.okhttp3.OkHttp3Utils;
import com.solraLin.identifyauth.util.okhttp3.OkHttpCallback;
import com.solraLin.identifyauth.util.okhttp3.TimestampCallback;
import com.solraLin.identifyauth.util.okhttp3.Urls;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiUtils {
    /**
     * Null when built with the no-argument constructor; results are then delivered only through
     * the callback, and nothing is finished.
     */
    private Activity activity;

    public ApiUtils() {

    }

    public ApiUtils(Activity activity) {
        this.activity = activity;
    }

    /**
     * A response whose resultCode is "Success" yields content.timestamp. Any other resultCode
     * reports resultMessage as the failure, and unparseable JSON reports a fixed message. The Call
     * is returned so the caller can keep it.
     */
    private Call getTimestamp(String appId, final TimestampCallback callback) {
        Map params = new HashMap();
        params.put("appId", appId);
        Call call = OkHttp3Utils.doPost(Urls.getAuthTimestamp(), params, new OkHttpCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject resJsonObject = new JSONObject(result);
                    //错误码通用判断
                    if (isSuccess(resJsonObject)) {
                        JSONObject respBody = getRespBody(resJsonObject);
                        String timestamp = respBody.getString("timestamp");
                        callback.onTimestampSuccess(timestamp);
                    }else {
                        //错误码统一解析
                        callback.onTimestampFailure(getResultMsg(resJsonObject));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Missing keys such as content or timestamp also land here, because getString
                    // and getJSONObject throw JSONException.
                    callback.onTimestampFailure("时间戳解析出错");
                }

            }

            @Override
            public void onFailure(String error) {
                callback.onTimestampFailure(error);
            }
        });
        return call;
    }

    /**
     * 身份认证
     *
     */
    public void identityAuth(final String businessUserID,
                             final  String appId,
                             final String appKey,
                             final String name,
                             final String idCardNum ,
                             final  String authLevel,
                             final String imgBase64){
        //先生成时间戳
        IdentityAuthManager.getTimestampCall = this.getTimestamp(appId, new TimestampCallback() {
            // Runs only after a timestamp arrives: the signed parameter map is built with it, and
            // the resulting Call replaces IdentityAuthManager.identityAuthCall.
            @Override
            public void onTimestampSuccess(String timestamp) {
                IdentityAuthManager.identityAuthCall = OkHttp3Utils.doPost(Urls.identityAuth(), getIdentityAuthSignature(timestamp, businessUserID, appId, name, idCardNum, authLevel, imgBase64, appKey), new OkHttpCallback() {
                            @Override
                            public void onSuccess(String result) {
                                try {
                                    JSONObject resJsonObject = new JSONObject(result);
                                    //错误码通用判断
                                    if (isSuccess(resJsonObject)) {
                                        // When authResult is "Y", the success result carries the
                                        // photo that was submitted, not data from the response.
                                        JSONObject respBody = getRespBody(resJsonObject);
                                        String authResult = respBody.getString("authResult");
                                        if ("Y".equals(authResult)) {
                                            identityAuthSuccess(imgBase64);
                                        } else {
                                            // The first character of authCode picks the failure
                                            // code, and only '0' also inspects the second. For
                                            // example, "3x" gives F4, "0B" gives F14 and "00"
                                            // falls through to F1.
                                            String code = respBody.getString("authCode");
                                            // Codes shorter than two characters, such as "1", are
                                            // rejected as F0 before indexing, so codes[1] is
                                            // always present below.
                                            if (TextUtils.isEmpty(code) || code.length() < 2) {
                                                ApiUtils.this.onFailed("F0", "身份认证失败：返回错误码不对");
                                                return;
                                            }
                                            char[] codes = code.toCharArray();
                                            if ('1' == codes[0]) {
                                                ApiUtils.this.onFailed("F2", "身份认证失败:参数错误");
                                            } else  if ('2' == codes[0]) {
                                                ApiUtils.this.onFailed("F3", "身份认证失败:DN无效");
                                            } else  if ('3' == codes[0]) {
                                                ApiUtils.this.onFailed("F4", "身份认证失败:DN未查到");
                                            } else  if ('4' == codes[0]) {
                                                ApiUtils.this.onFailed("F5", "身份认证失败:DN有效，但保留数据无效");
                                            } else  if ('5' == codes[0]) {
                                                ApiUtils.this.onFailed("F6", "身份认证失败:DN有效，但保留数据未查到");
                                            } else  if ('6' == codes[0]) {
                                                ApiUtils.this.onFailed("F7", "身份认证失败:DN有效，但保留数据长度不正确");
                                            } else  if ('7' == codes[0]) {
                                                ApiUtils.this.onFailed("F8", "身份认证失败:系统错误");
                                            } else  if ('8' == codes[0]) {
                                                ApiUtils.this.onFailed("F9", "身份认证失败:未执行");
                                            } else  if ('Z' == codes[0]) {
                                                ApiUtils.this.onFailed("F10", "身份认证失败:认证次数超过最大限度");
                                            } else  if ('0' == codes[0]) {
                                                // '1' and '4' map to the same result, F11, and so do
                                                // '2' and '5', F12.
                                                if ('1' == codes[1] || '4' == codes[1]) {
                                                    ApiUtils.this.onFailed("F11", "身份认证失败:非同一人");
                                                } else if ('2' == codes[1] || '5' == codes[1]) {
                                                    ApiUtils.this.onFailed("F12", "身份认证失败:疑似同一人");
                                                } else if ('A' == codes[1]) {
                                                    ApiUtils.this.onFailed("F13", "身份认证失败:数据库操作错误");
                                                } else  if ('B' == codes[1]) {
                                                    ApiUtils.this.onFailed("F14", "身份认证失败:人相比对异常");
                                                } else  if ('C' == codes[1]) {
                                                    ApiUtils.this.onFailed("F15", "身份认证失败:输入参数错误");
                                                } else  if ('D' == codes[1]) {
                                                    ApiUtils.this.onFailed("F16", "身份认证失败:DN未查到");
                                                } else  if ('E' == codes[1]) {
                                                    ApiUtils.this.onFailed("F17", "身份认证失败:图像格式不支持");
                                                } else  if ('F' == codes[1]) {
                                                    ApiUtils.this.onFailed("F18", "身份认证失败:待比对图像建模失败");
                                                } else  if ('G' == codes[1]) {
                                                    ApiUtils.this.onFailed("F19", "身份认证失败:身份证照片模版不存在");
                                                } else  if ('H' == codes[1]) {
                                                    ApiUtils.this.onFailed("F20", "身份认证失败:活体检测控件版本过期");
                                                } else  if ('I' == codes[1]) {
                                                    ApiUtils.this.onFailed("F21", "身份认证失败:活体检测校验失败");
                                                } else  if ('J' == codes[1]) {
                                                    ApiUtils.this.onFailed("F22", "身份认证失败:现场照片小于5K字节");
                                                } else  if ('K' == codes[1]) {
                                                    ApiUtils.this.onFailed("F23", "身份认证失败:公安制证照片或人口照片小于5K字节");
                                                } else  if ('W' == codes[1]) {
                                                    ApiUtils.this.onFailed("F24", "身份认证失败:系统其它错误");
                                                } else  if ('X' == codes[1]) {
                                                    ApiUtils.this.onFailed("F25", "身份认证失败:人像比对未执行");
                                                } else {
                                                    ApiUtils.this.onFailed("F1", "身份认证失败");
                                                }
                                            } else {
                                                // Any other first character, for example '9', gives
                                                // the generic F1.
                                                ApiUtils.this.onFailed("F1", "身份认证失败");
                                            }

                                        }
                                    } else {
                                        //错误码统一解析
                                        ApiUtils.this.onFailed(getResultCode(resJsonObject), getResultMsg(resJsonObject));
                                    }
                                } catch (JSONException e) {
                                    // Also reached when authResult, authCode, resultCode or
                                    // resultMessage is missing; it is reported as code "3".
                                    e.printStackTrace();
                                    ApiUtils.this.onFailed("3", "认证结果解析出错");
                                }

                            }

                            @Override
                            public void onFailure(String error) {
                                // Transport-level failure of the authentication request is
                                // reported as code "2" with the message from the HTTP layer.
                                ApiUtils.this.onFailed("2", error);
                            }
                        }
                );
            }

            @Override
            public void onTimestampFailure(String error) {
                // Covers both transport errors and non-Success responses from the timestamp step,
                // all reported as code "1".
                ApiUtils.this.onFailed("1", error);
            }
        });

    }



    /**
     * Reports result code "0" with the given image as the portrait, calls the callback if one is
     * registered, then finishes the Activity if present.
     */
    public void identityAuthSuccess(String authedImg) {
        AutheResultVo vo = new AutheResultVo();
        vo.setResultCode("0");
        vo.setResultDescribe("身份认证成功");
        vo.setPortraitData(authedImg);


        //回调执行
        if (IdentityAuthManager.autheCallBack != null) {
            IdentityAuthManager.autheCallBack.onAutheResult(vo);
        }
        if(activity != null) {
            //结束当前首动
            activity.finish();
        }
    }



    
    /**
     * Passes errorCode and errorMessage through unchanged, then finishes the Activity if present,
     * whether or not a callback is registered.
     */
    public void onFailed(String errorCode, String errorMessage) {
        //认证失败
        //结束当前首动
        AutheResultVo vo = new AutheResultVo();
        vo.setResultCode(errorCode);
        vo.setResultDescribe(errorMessage);

        //回调执行
        if (IdentityAuthManager.autheCallBack != null) {
            IdentityAuthManager.autheCallBack.onAutheResult(vo);
        }
        if(activity != null) {
            activity.finish();
        }
    }

    /**
     * The signature is computed over the seven fields before "signature" is added, so it never
     * signs itself. appKey goes only to getSignData and is not sent as a parameter; the ID number
     * is sent under the key "pno".
     */
    private Map<String, String> getIdentityAuthSignature(String timestamp, String businessUserID, String appId, String name, String idCardNum, String authLevel, String imgBase64, String appKey) {
        Map identityAuthParams = new HashMap();
        identityAuthParams.put("businessUserID", businessUserID);
        identityAuthParams.put("appId", appId);
        identityAuthParams.put("name", name);
        identityAuthParams.put("pno", idCardNum);
        identityAuthParams.put("authLevel", authLevel);
        identityAuthParams.put("pic", imgBase64);
        identityAuthParams.put("timestamp", timestamp);
        String sign = ParameterUtil.getSignData(identityAuthParams, appKey);
        identityAuthParams.put("signature", sign);
        return identityAuthParams;
    }


    /**
     * getString throws JSONException when the key is missing; callers rely on their catch blocks
     * to turn that into a failure.
     */
    private String getResultCode(JSONObject resJsonObject) throws JSONException {
        return resJsonObject.getString("resultCode");
    }

    private boolean isSuccess(JSONObject resJsonObject) throws JSONException {
        // A case-sensitive exact match: only the string "Success" counts, and "success" does not.
        return "Success".equals(resJsonObject.getString("resultCode"));
    }

    private String getResultMsg(JSONObject resJsonObject) throws JSONException {
        return resJsonObject.getString("resultMessage");
    }
    
    private JSONObject getRespBody(JSONObject resJsonObject) throws JSONException {
        return resJsonObject.getJSONObject("content");
    }

}
