package com.solraLin.identifyauth.callback;

/** Receives the result of an identity authentication (IdentityAuthManager). */
public interface AutheCallBack {
    void onAutheResult(AutheResultVo vo);
}
