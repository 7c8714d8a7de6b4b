package com.neusoft.gopaylz.orderscan.net;

import com.neusoft.gopaylz.base.net.NCallback;
import com.neusoft.gopaylz.orderscan.data.MgwCoreOnliceSiCard;
import com.neusoft.gopaylz.orderscan.data.QrCodeDto;
import com.neusoft.gopaylz.orderscan.data.QrResult;

import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * 扫码购药接口
 */
public interface OrderScanNetOperate {

    /** 扫码查询订单：未知二维码返回错误信息 */
    @POST("/orderscan/v1.0/queryCode.do")
    void queryCode(@Body QrCodeDto dto, NCallback<QrResult> callback);

    /** 人员的电子社保卡信息（照片） */
    @POST("/orderscan/v1.0/getCardInfo/{id}.do")
    void getCardInfo(@Path("id") String id, NCallback<MgwCoreOnliceSiCard> callback);
}
