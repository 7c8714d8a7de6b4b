/*
 * Serializable holder of the seven string fields of a face-recognition token request. It has no
 * logic, only a getter and a setter per field, and every field stays null until it is set.
 */
package com.neusoft.gopaylz.ecard.data;

import java.io.Serializable;

/**
 * 人脸识别 token 请求实体
 */
public class PhotoCompareRequest implements Serializable {

    /**
     * Kept constant, so serialized instances stay readable while the fields are unchanged.
     */
    private static final long serialVersionUID = 1L;

    private String apiType;
    /** 证件类型：1 身份证 */
    private String idType;
    private String idNumber;
    private String name;
    private String businessType;
    private String clientType;
    private String bizId;

    public String getApiType() {
        return apiType;
    }

    public void setApiType(String apiType) {
        this.apiType = apiType;
    }

    public String getIdType() {
        return idType;
    }

    /**
     * The setter accepts any string; no value is checked against the codes in the field comment.
     */
    public void setIdType(String idType) {
        this.idType = idType;
    }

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

    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public String getClientType() {
        return clientType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public String getBizId() {
        return bizId;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }
}
