/*
 * Collects the base addresses and path fragments that Biap joins to its configured base URL. The
 * paths containing "#" are returned by Biap's getters as page addresses. The forward paths are
 * POST targets, each sent with its matching *_HEAD value as the SERVICE header. Biap itself never
 * reads the three base addresses; whichever string is passed to setConfig becomes the prefix.
 */
package com.pingan.ai.request.biap.common;

/**
 * 描述:  接口常量集合
 * biap服务端接口集合
 */
public class ApiConstants {

    /**
     * Base addresses include the scheme and no trailing slash, so appending any path below gives
     * exactly one slash.
     */
    public static final String URL_TEST = "https://test-portal.example";

    public static final String URL_DEV = "http://203.0.113.10";

    public static final String URL_PRODUCT = "https://ssc.mohrss.gov.cn";

    /**
     * Everything after "#" is a URL fragment, which is not sent in the HTTP request, so the server
     * sees only /portal/.
     */
    public static final String PAYCODE = "/portal/#/pay/paymentCode";

    //Biap Index
    public static final String INDEX = "/portal/#/base/info";
    //Biap Login
    public static final String INDEX_LOGIN = "/portal/#/login";
    //Biap Set Pwd
    public static final String INDEX_SET_PWD = "/portal/#/step/setpwd";
    //Biap checkcard
    public static final String INDEX_CHECKCARD = "/portal/#/sign/checkcard";
    //Biap Logout Pwd
    public static final String INDEX_LOGOUT_VALIDATE_PWD = "/portal/#/pwd/validate";
    //Biap ValidateOpt
    public static final String INDEX_VALIDATE_OPT = "/portal/#/otp/validate";
    //Biap ChangePwd
    public static final String INDEX_CHANGE_PWD = "/portal/#/changepwd";
    //Biap ResetOpt
    public static final String INDEX_RESET_OPT = "/portal/#/reset/otp";
    //Biap QR
    public static final String INDEX_QR = "/portal/#/qr";
    //Biap QRCODE
    public static final String INDEX_QR_CODE = "/portal/#/qrcode";
    //Biap Face Validate
    public static final String INDEX_FACE_VALiDATE = "/portal/#/face/validate";
    //Biap RealPerson
    public static final String REALPERSON = "/portal/#/auth/face";
    //Biap ImpowerLogin
    public static final String IMPOWERLOGIN = "/portal/#/auth/login";
    //Biap OwnCard
    public static final String OWNCARD = "/portal/#/Independentcard";
    //信息比较
    public static final String SIGN = "/portal/token/sign";
    public static final String VERSION_CODE_CHECK = "/portal/token/check";
    //支付
    public static final String PAY = "/portal/#/pay/cashier";
    //扫码验证
    public static final String SCANCODE = "/portal/#/confirmSplit";

    /**
     * 人脸验证-流程一
     */
    public static final String CHECK_PHOTO = "/portal/forward?service=ecard/v1/sign/check/photo";
    /**
     * Repeats the service parameter of CHECK_PHOTO with a leading slash; changing one means
     * changing the other.
     */
    public static final String CHECK_PHOTO_HEAD = "/ecard/v1/sign/check/photo";

    /**
     * 人脸验证-流程二
     */
    public static final String VALID_PHOTO = "/portal/forward?service=ecard/v1/photo/valid";
    /**
     * Paired with VALID_PHOTO the same way, sent as SERVICE.
     */
    public static final String VALID_PHOTO_HEAD = "/ecard/v1/photo/valid";

    /**
     * 实名认证
     */
    public static final String RP_CHECK_PHOTO = "/portal/forward?service=ecard/v1/auth/face";
    /**
     * Paired with RP_CHECK_PHOTO, used when faceType is 3.
     */
    public static final String RP_CHECK_PHOTO_HEAD = "/ecard/v1/auth/face";

    public static final String POST = "POST";

}
