/*
 * Carries one face-photo check request. Biap.checkPhoto reads faceType to choose the endpoint and
 * fills aac201 and aae586 through initBodyCheck. post then turns the whole object into the JSON
 * body with fastjson and also reads token for the X-TOKEN header. The other fields pass through
 * exactly as the caller set them.
 */
package com.pingan.ai.request.biap.bean;

import java.io.Serializable;

/**
 * 描述: 【照片/脸验证】
 */
public class CheckPhotoBean implements Serializable {
    /**
     * Sent twice: as the X-TOKEN header and, since it has a getter, inside the JSON body.
     */
    private String token;
    /**
     * 渠道号
     */
    private String channelNo;
    /**
     * These fields and aac067 and busiType are never written by Biap; fastjson drops any left null
     * from the body.
     */
    private String aab301;
    private String aac002;
    private String aac003;
    /**
     * 交易流水号
     */
    private String signSeq;
    /**
     * 照片base64值
     */
    private String aac201;
    /**
     * 照片文件的格式
     */
    private String aae586;
    /**
     * 交易地址
     */
    private String responUrl;
    /**
     * 交易编号
     */
    private String signNo;
    /**
     * 人证验证类型
     */
    private int faceType = 1;
    private String aac067;
    private String busiType;

    public String getChannelNo() {
        return channelNo;
    }

    public void setChannelNo(String channelNo) {
        this.channelNo = channelNo;
    }

    public String getAab301() {
        return aab301;
    }

    public void setAab301(String aab301) {
        this.aab301 = aab301;
    }

    public String getAac002() {
        return aac002;
    }

    public void setAac002(String aac002) {
        this.aac002 = aac002;
    }

    public String getAac003() {
        return aac003;
    }

    public void setAac003(String aac003) {
        this.aac003 = aac003;
    }

    public String getSignSeq() {
        return signSeq;
    }

    public void setSignSeq(String signSeq) {
        this.signSeq = signSeq;
    }

    public String getAac201() {
        return aac201;
    }

    /**
     * initBodyCheck overwrites this, so a value set before checkPhoto is lost.
     */
    public void setAac201(String aac201) {
        this.aac201 = aac201;
    }

    public String getAae586() {
        return aae586;
    }

    /**
     * Always replaced with "JPEG" by initBodyCheck.
     */
    public void setAae586(String aae586) {
        this.aae586 = aae586;
    }

    public String getResponUrl() {
        return responUrl;
    }

    public void setResponUrl(String responUrl) {
        this.responUrl = responUrl;
    }

    public String getSignNo() {
        return signNo;
    }

    public void setSignNo(String signNo) {
        this.signNo = signNo;
    }

    public int getFaceType() {
        return faceType;
    }

    /**
     * Only 1 and 3 pick their own endpoints in checkPhoto; every other value uses the VALID_PHOTO
     * endpoint.
     */
    public void setFaceType(int faceType) {
        this.faceType = faceType;
    }

    public String getAac067() {
        return aac067;
    }

    public void setAac067(String aac067) {
        this.aac067 = aac067;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getBusiType() {
        return busiType;
    }

    public void setBusiType(String busiType) {
        this.busiType = busiType;
    }
}
