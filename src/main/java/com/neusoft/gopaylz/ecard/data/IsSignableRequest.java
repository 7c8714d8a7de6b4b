/*
 * Serializable body of the getChannel call in EcardNetOperate; it carries an identity number and a
 * name through plain getters and setters.
 */
package com.neusoft.gopaylz.ecard.data;

import java.io.Serializable;

/**
 * 是否可签发电子社保卡请求实体
 */
public class IsSignableRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 身份证号 */
    private String idNumber;
    /** 姓名 */
    private String name;

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
