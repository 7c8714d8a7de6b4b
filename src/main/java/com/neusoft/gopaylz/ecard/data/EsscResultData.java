package com.neusoft.gopaylz.ecard.data;

import java.io.Serializable;

/**
 * 电子社保卡 SDK 回调数据
 */
public class EsscResultData implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 001/005/006 签约，002 关闭，003 解约，009 密码校验 */
    private String actionType;
    /** 签约号 */
    private String signNo;
    /** 业务流水号 */
    private String busiSeq;

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getSignNo() {
        return signNo;
    }

    public void setSignNo(String signNo) {
        this.signNo = signNo;
    }

    public String getBusiSeq() {
        return busiSeq;
    }

    public void setBusiSeq(String busiSeq) {
        this.busiSeq = busiSeq;
    }
}
