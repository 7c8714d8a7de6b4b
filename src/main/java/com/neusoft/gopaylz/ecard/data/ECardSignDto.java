/*
 * Plain serializable holder with a getter and setter per field; EcardNetOperate.getSign sends it
 * as the request body.
 */
package com.neusoft.gopaylz.ecard.data;

import java.io.Serializable;

/**
 * 获取电子社保卡签名请求实体
 */
public class ECardSignDto implements Serializable {

    /**
     * Fixed at 1, so serialized instances stay compatible as long as the fields are unchanged.
     */
    private static final long serialVersionUID = 1L;

    /** 城市 ID */
    private String cityId;
    /** 身份证号 */
    private String idNo;
    /** 姓名 */
    private String name;
    /** 已有签约号 */
    private String signNo;

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getIdNo() {
        return idNo;
    }

    public void setIdNo(String idNo) {
        this.idNo = idNo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSignNo() {
        return signNo;
    }

    public void setSignNo(String signNo) {
        this.signNo = signNo;
    }
}
