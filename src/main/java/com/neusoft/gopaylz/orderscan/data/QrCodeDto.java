/*
 * The request body of queryCode; the scanned QR text goes in qrCodeStr.
 */
package com.neusoft.gopaylz.orderscan.data;

import java.io.Serializable;

/**
 * 扫码查询请求实体
 */
public class QrCodeDto implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 二维码内容 */
    private String qrCodeStr;

    public String getQrCodeStr() {
        return qrCodeStr;
    }

    public void setQrCodeStr(String qrCodeStr) {
        this.qrCodeStr = qrCodeStr;
    }
}
