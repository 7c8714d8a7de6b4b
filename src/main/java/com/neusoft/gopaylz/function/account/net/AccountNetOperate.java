package com.neusoft.gopaylz.function.account.net;

import com.neusoft.gopaylz.account.data.ComMemberInfo;
import com.neusoft.gopaylz.base.net.NCallback;
import com.neusoft.gopaylz.function.account.data.AuthExtra;

import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * The account calls of the app's gateway.
 */
public interface AccountNetOperate {

    /** Login with the id-card number and the RSA-encrypted password; sets the session cookie. */
    @POST("/account/v1.0/login.action")
    void login(@Body LoginRequest body, NCallback<LoginResult> callback);

    /** Binds a new phone number to the logged-in account; answers the number now bound. */
    @POST("/account/v1.0/modPhone.do")
    void modPhone(@Query("phone") String phone, NCallback<String> callback);

    /** Changes the login password (both RSA-encrypted); "OK" when done. */
    @POST("/account/v1.0/modPwd.do")
    void modPwd(@Query("oldPwd") String rsaOldPwd, @Query("newPwd") String rsaNewPwd, NCallback<String> callback);

    /** Whether the RSA-encrypted password is the logged-in account's login password. */
    @POST("/account/v1.0/verifyPwd.do")
    void verifyPwd(@Query("pwd") String rsaPwd, NCallback<Boolean> callback);

    class LoginRequest {
        public String account;
        public String password;

        public LoginRequest(String account, String password) {
            this.account = account;
            this.password = password;
        }
    }

    class LoginResult {
        public String account;
        public String name;
        public String nickName;
        public String phone;
        public String userLevel;
        public String token;
        public AuthExtra authExtra;
        public ComMemberInfo extInfo;
    }
}
