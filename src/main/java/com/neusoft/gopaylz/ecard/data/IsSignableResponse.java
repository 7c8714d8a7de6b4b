/*
 * Serializable reply to whether the person has already applied. The flag is a nullable Boolean, so
 * an unset value is null rather than false and must be checked before unboxing.
 */
package com.neusoft.gopaylz.ecard.data;

import java.io.Serializable;

/**
 * 是否已申请社保返回实体
 */

public class IsSignableResponse implements Serializable{

    private static final long serialVersionUID = -1447941761417333692L;

    /**
     * true   是
     * false  不是
     */
    private Boolean isSignable;

    public Boolean getSignable() {
        return isSignable;
    }

    public void setSignable(Boolean signable) {
        isSignable = signable;
    }
}
