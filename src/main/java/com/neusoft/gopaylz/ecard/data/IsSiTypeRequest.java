/*
 * Serializable request body for the server check of whether a person holds a social security or
 * medical insurance card. It carries an ID number, a card type code and a name through plain
 * getters and setters that do no validation.
 */
package com.neusoft.gopaylz.ecard.data;

import java.io.Serializable;

/**
 * 是否社保医保卡数据请求实体
 */

public class IsSiTypeRequest implements Serializable {

    /**
     * Fixed so serialized instances stay readable while the field set is unchanged.
     */
    private static final long serialVersionUID = -1309882828046998954L;

    /**
     * 身份证号
     */
    private String idNumber;
    /**
     * 卡类型
     */
    private String siTypeCode;
    /**
     * 姓名
     */
    private String name;

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public String getSiTypeCode() {
        return siTypeCode;
    }

    public void setSiTypeCode(String siTypeCode) {
        this.siTypeCode = siTypeCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
