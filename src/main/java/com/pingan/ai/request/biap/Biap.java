/*
 * Builds page addresses by appending path constants from ApiConstants to one base URL, and posts
 * face photos for checking. The shared instance from getInstance holds that base URL, so setConfig
 * must run before any getter or checkPhoto; until then mUrl is null and each result starts with
 * "null". checkPhoto picks an endpoint and service header by face type and fills the bean's photo
 * fields through initBodyCheck. post then serializes the bean to JSON, sends it with OkHttp and
 * returns the raw response text.
 */
package com.pingan.ai.request.biap;

import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.pingan.ai.request.biap.bean.CheckPhotoBean;
import com.pingan.ai.request.biap.common.ApiConstants;
import com.pingan.ai.request.biap.net.OkHttpUtils;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class Biap {

    /**
     * Content type paired with the fastjson string in post.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Creates the instance lazily; the second null check inside the lock stops two threads that
     * both saw null from each creating one.
     */
    public static Biap getInstance() {
        if (instance == null) {
            synchronized (Biap.class) {
                if (instance == null) {
                    instance = new Biap();
                }
            }
        }
        return instance;
    }

    private static Biap instance;

    /**
     * Prefix for every getter and for checkPhoto, joined with no separator; every path in
     * ApiConstants starts with a slash, so a base ending in one gives a double slash.
     */
    private String mUrl;

    public void setConfig(String baseUrl) {
        mUrl = baseUrl;
    }

    public String getConfig() {
        return mUrl;
    }

    public String getIndexUrl() {
        return mUrl + ApiConstants.INDEX;
    }

    public String getLoginUrl() {
        return mUrl + ApiConstants.INDEX_LOGIN;
    }

    public String getSetPwd() {
        return mUrl + ApiConstants.INDEX_SET_PWD;
    }

    public String getCheckCard() {
        return mUrl + ApiConstants.INDEX_CHECKCARD;
    }

    public String getLogoutValidatePwd() {
        return mUrl + ApiConstants.INDEX_LOGOUT_VALIDATE_PWD;
    }

    public String getValidateOpt() {
        return mUrl + ApiConstants.INDEX_VALIDATE_OPT;
    }

    public String getChangePwd() {
        return mUrl + ApiConstants.INDEX_CHANGE_PWD;
    }

    public String getResetOpt() {
        return mUrl + ApiConstants.INDEX_RESET_OPT;
    }

    public String getQr() {
        return mUrl + ApiConstants.INDEX_QR;
    }

    public String getQrCode() {
        return mUrl + ApiConstants.INDEX_QR_CODE;
    }

    public String getFaceValidate() {
        return mUrl + ApiConstants.INDEX_FACE_VALiDATE;
    }

    public String getRealPerson() {
        return mUrl + ApiConstants.REALPERSON;
    }

    public String getImpowerLogin() {
        return mUrl + ApiConstants.IMPOWERLOGIN;
    }

    public String getOwnCard() {
        return mUrl + ApiConstants.OWNCARD;
    }

    public String getSignUrl() {
        return mUrl + ApiConstants.SIGN;
    }

    public String getPayUrl() {
        return mUrl + ApiConstants.PAY;
    }

    public String getPayCodeUrl() {
        return mUrl + ApiConstants.PAYCODE;
    }

    public String getScanValidateUrl(){
        return mUrl + ApiConstants.SCANCODE;
    }

    /**
     * 作用:本接口为人脸图片校验接口
     *
     * @param checkPhotoBean 请求信息
     * @param bytes          图片原始数据
     * @return 人脸图片校验结果
     */
    public String checkPhoto(CheckPhotoBean checkPhotoBean, byte[] bytes) {
        String url;
        String urlHead;
        // faceType 1 selects the CHECK_PHOTO pair and 3 the RP_CHECK_PHOTO pair; any other value,
        // such as 0 or 2, falls through to VALID_PHOTO.
        if (checkPhotoBean.getFaceType() == 1) {
            url = mUrl + ApiConstants.CHECK_PHOTO;
            urlHead = ApiConstants.CHECK_PHOTO_HEAD;
        } else if (checkPhotoBean.getFaceType() == 3) {
            url = mUrl + ApiConstants.RP_CHECK_PHOTO;
            urlHead = ApiConstants.RP_CHECK_PHOTO_HEAD;
        } else {
            url = mUrl + ApiConstants.VALID_PHOTO;
            urlHead = ApiConstants.VALID_PHOTO_HEAD;
        }
        // Writes into the caller's bean rather than a copy, so that object carries the encoded
        // image afterwards.
        checkPhotoBean = initBodyCheck(checkPhotoBean, bytes);
        try {
            return post(url, urlHead, checkPhotoBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "{}";
    }

    private String post(String url, String head, CheckPhotoBean checkPhotoBean) throws Exception {
        try {
            // fastjson serializes through getters, so token and faceType go into the body too;
            // null fields are left out by default.
            RequestBody body = RequestBody.create(JSON, JSONObject.toJSONString(checkPhotoBean));
            // The token goes in X-TOKEN and the *_HEAD path in SERVICE; OkHttp rejects a null
            // header value, so a bean with no token ends in the catch below.
            Request request = new Request.Builder()
                    .addHeader("X-TOKEN", checkPhotoBean.getToken())
                    .addHeader("SERVICE", head)
                    .url(url)
                    .post(body)
                    .build();
            // execute blocks until the reply arrives, so this must not run on Android's main
            // thread.
            Response response = OkHttpUtils.getInstance().newCall(request).execute();
            // Returns the body text whatever the HTTP status; any exception is printed and the
            // method returns null.
            return response.body().string();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private CheckPhotoBean initBodyCheck(CheckPhotoBean checkPhotoBean, byte[] bytes) {
        // Base64.DEFAULT wraps lines every 76 characters, so the encoded photo contains newlines;
        // the format is set to JPEG whatever the bytes hold.
        checkPhotoBean.setAac201(Base64.encodeToString(bytes, Base64.DEFAULT));
        checkPhotoBean.setAae586("JPEG");
        return checkPhotoBean;
    }

}
