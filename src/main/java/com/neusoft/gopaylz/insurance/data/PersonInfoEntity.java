/*
 * Serializable person record that screens pass as an intent extra and the insurance service takes
 * as a request body or returns as a result. It holds only plain fields with getters and setters
 * and no checks, so any field may be null or zero when the server leaves it out.
 */
package com.neusoft.gopaylz.insurance.data;

import com.neusoft.gopaylz.ecard.data.ValidRequest;
import java.io.Serializable;

/**
 * 参保人员信息（账号下的本人及家庭成员）
 */
public class PersonInfoEntity implements Serializable {

    /**
     * Fixed so an instance written into an intent extra reads back into this class as long as the
     * fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /** 人员记录 ID */
    private String id;
    /** 姓名 */
    private String name;
    /** 身份证号 */
    private String idCardNo;
    /** 性别：男 / 女 */
    private String sex;
    /** 与本人关系：PersonRelation 的序号（"0" 为本人） */
    private String relation;
    /** 手机号 */
    private String phone;
    /** 社保卡号 */
    private String siCardNo;
    /** 社保号 */
    private String siNo;
    /** 电子社保卡签约号 */
    private String mgwId;
    /** 城市 ID */
    private int cityId;
    /** 认证渠道："9" 为电子社保卡 */
    private String authChannel;
    /** 是否已认证 */
    private boolean auth;
    /** 是否参保 */
    private boolean sitype;
    /** 绑定时的签约校验 */
    private ValidRequest validRequest;

    /**
     * Used as the path segment for auth and compared with equals against the stored selection.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdCardNo() {
        return idCardNo;
    }

    public void setIdCardNo(String idCardNo) {
        this.idCardNo = idCardNo;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    /**
     * Compared as text with the self ordinal, so only exactly "0" counts as the account holder.
     */
    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSiCardNo() {
        return siCardNo;
    }

    public void setSiCardNo(String siCardNo) {
        this.siCardNo = siCardNo;
    }

    public String getSiNo() {
        return siNo;
    }

    public void setSiNo(String siNo) {
        this.siNo = siNo;
    }

    public String getMgwId() {
        return mgwId;
    }

    public void setMgwId(String mgwId) {
        this.mgwId = mgwId;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public String getAuthChannel() {
        return authChannel;
    }

    public void setAuthChannel(String authChannel) {
        this.authChannel = authChannel;
    }

    /**
     * Decides the status label, read-only auth and whether select mode may return the person.
     */
    public boolean isAuth() {
        return auth;
    }

    public void setAuth(boolean auth) {
        this.auth = auth;
    }

    /**
     * Only consulted when auth is true, to choose between the two authenticated labels.
     */
    public boolean isSitype() {
        return sitype;
    }

    public void setSitype(boolean sitype) {
        this.sitype = sitype;
    }

    public ValidRequest getValidRequest() {
        return validRequest;
    }

    public void setValidRequest(ValidRequest validRequest) {
        this.validRequest = validRequest;
    }
}
