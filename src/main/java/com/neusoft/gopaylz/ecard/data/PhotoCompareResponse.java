/*
 * Serializable holder of a token and a request id for face recognition, with plain getters and
 * setters and no logic.
 */
package com.neusoft.gopaylz.ecard.data;

import java.io.Serializable;

/**
 * 人脸识别 token 返回实体
 */
public class PhotoCompareResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private String token;
    /** 认证 ID（certifyId） */
    private String reqId;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getReqId() {
        return reqId;
    }

    public void setReqId(String reqId) {
        this.reqId = reqId;
    }
}
