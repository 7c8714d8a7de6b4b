/*
 * Serializable holder of two strings, an action type code and a sign number, read and written only
 * through plain getters and setters.
 */
package com.neusoft.gopaylz.ecard.data;

import java.io.Serializable;

/**
 * 电子社保卡 SDK 回调数据
 */
public class EsscResultData implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 001/005/006 签约，002 关闭，003 解约，009 密码校验 */
    private String actionType;
    /** 签约号 */
    private String signNo;

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getSignNo() {
        return signNo;
    }

    public void setSignNo(String signNo) {
        this.signNo = signNo;
    }
}
