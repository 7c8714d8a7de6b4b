/*
 * Serializable reply to the card-type check, holding one flag that, being a primitive boolean,
 * reads false until it is set.
 */
package com.neusoft.gopaylz.ecard.data;

import java.io.Serializable;

/**
 * 是否社保医保卡返回实体
 */

public class IsSiTypeResponse implements Serializable{

    private static final long serialVersionUID = 3145254797692514260L;
    /**
     * true   是
     *false   不是
     */
    private boolean siType;

    public boolean isSiType() {
        return siType;
    }

    public void setSiType(boolean siType) {
        this.siType = siType;
    }

}
