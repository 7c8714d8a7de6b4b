package com.neusoft.gopaylz.function.account.net;

import com.neusoft.gopaylz.account.data.ComMemberInfo;
import com.neusoft.gopaylz.base.net.NCallback;
import com.neusoft.gopaylz.function.account.data.AuthExtra;

import retrofit.http.Body;
import retrofit.http.POST;

/**
 * The account calls of the app's gateway.
 */
public interface AccountNetOperate {

    /** Login with the id-card number and the RSA-encrypted password; sets the session cookie. */
    @POST("/account/v1.0/login.action")
    void login(@Body LoginRequest body, NCallback<LoginResult> callback);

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
