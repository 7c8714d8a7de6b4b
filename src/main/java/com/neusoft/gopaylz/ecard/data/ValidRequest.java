/*
 * Serializable holder of a single sign number, with a plain getter and setter.
 */
package com.neusoft.gopaylz.ecard.data;

import java.io.Serializable;

/**
 * 电子社保卡绑定校验（签约号）
 */
public class ValidRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 签约号 */
    private String signNo;

    public String getSignNo() {
        return signNo;
    }

    public void setSignNo(String signNo) {
        this.signNo = signNo;
    }
}
