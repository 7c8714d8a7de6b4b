/*
 * A Serializable holder for an area's code and name, so it can be put into an Intent or Bundle as
 * a whole.
 */
package com.neusoft.gopaylz.city.data;

import java.io.Serializable;

public class AreaEntity implements Serializable {

    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }
}
