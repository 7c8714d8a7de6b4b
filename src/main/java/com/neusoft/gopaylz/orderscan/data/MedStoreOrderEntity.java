/*
 * A scanned drug-store order, returned inside QrResult and passed to OrderScanActivity as the
 * "MedStoreOrderEntity" extra, which is why it is Serializable. Every value is kept as the text
 * received, amount included, and is shown without parsing.
 */
package com.neusoft.gopaylz.orderscan.data;

import java.io.Serializable;

/**
 * 药店订单
 */
public class MedStoreOrderEntity implements Serializable {

    /**
     * A fixed serialVersionUID keeps extras from one build readable by another as long as the
     * fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /** 订单号 */
    private String orderNo;
    /** 药店名称 */
    private String storeName;
    /** 下单时间 */
    private String orderTime;
    /** 金额（元） */
    private String totalFee;
    /** 支付状态 */
    private String payState;
    /** 药品明细 */
    private String goods;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(String totalFee) {
        this.totalFee = totalFee;
    }

    public String getPayState() {
        return payState;
    }

    public void setPayState(String payState) {
        this.payState = payState;
    }

    public String getGoods() {
        return goods;
    }

    public void setGoods(String goods) {
        this.goods = goods;
    }
}
