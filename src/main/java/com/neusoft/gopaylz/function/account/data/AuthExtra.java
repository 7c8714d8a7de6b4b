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

    public void setSiType(String siType) {
        this.siType = siType;
    }

    public String getSiTypeName() {
        return siTypeName;
    }

    public void setSiTypeName(String siTypeName) {
        this.siTypeName = siTypeName;
    }
}
