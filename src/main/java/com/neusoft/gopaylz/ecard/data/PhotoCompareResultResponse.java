/*
 * Serializable result holder made of an int outcome and a reason string.
 */
package com.neusoft.gopaylz.ecard.data;

import java.io.Serializable;

/**
 * 人脸识别结果
 */
public class PhotoCompareResultResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 大于 0 为通过 */
    private int result;
    /** 未通过原因 */
    private String reason;

    /**
     * Stays 0 when never set, which by the field comment does not count as passed.
     */
    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
