/*
 * The response of getCardInfo: a photo as base64 text with the matching ID number, Serializable so
 * it can travel in an intent.
 */
package com.neusoft.gopaylz.orderscan.data;

import java.io.Serializable;

/**
 * 电子社保卡信息（照片）
 */
public class MgwCoreOnliceSiCard implements Serializable {

    private static final long serialVersionUID = 1L;

    /** base64 照片 */
    private String img;
    /** 身份证号 */
    private String idCode;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getIdCode() {
        return idCode;
    }

    public void setIdCode(String idCode) {
        this.idCode = idCode;
    }
}
