package com.neusoft.gopaylz.function.account.data;

import java.io.Serializable;

/**
 * The social-insurance type of an authenticated account: its code and name.
 */
public class AuthExtra implements Serializable {

    private String siType;
    private String siTypeName;

    public AuthExtra() {
    }

    public AuthExtra(String siType, String siTypeName) {
        this.siType = siType;
        this.siTypeName = siTypeName;
    }

    public String getSiType() {
        return siType;
    }

    public String getSiTypeName() {
        return siTypeName;
    }
}
