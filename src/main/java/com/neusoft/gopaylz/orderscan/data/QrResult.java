/*
 * The response of queryCode, wrapping the order found for the scanned code.
 */
package com.neusoft.gopaylz.orderscan.data;

import java.io.Serializable;

/**
 * 扫码查询结果
 */
public class QrResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private MedStoreOrderEntity medStoreOrderEntity;

    public MedStoreOrderEntity getMedStoreOrderEntity() {
        return medStoreOrderEntity;
    }

    public void setMedStoreOrderEntity(MedStoreOrderEntity medStoreOrderEntity) {
        this.medStoreOrderEntity = medStoreOrderEntity;
    }
}
