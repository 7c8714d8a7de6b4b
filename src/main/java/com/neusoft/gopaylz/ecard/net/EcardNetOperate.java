package com.neusoft.gopaylz.ecard.net;

import com.neusoft.gopaylz.base.net.NCallback;
import com.neusoft.gopaylz.ecard.data.ECardSignDto;
import com.neusoft.gopaylz.ecard.data.IsSignableRequest;
import com.neusoft.gopaylz.ecard.data.IsSignableResponse;
import com.neusoft.gopaylz.insurance.data.PersonInfoEntity;

import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * 电子社保卡接口：签名、绑定、解绑、是否可签发
 */
public interface EcardNetOperate {

    /**
     * 电子社保卡签名：返回拼在 SDK 地址 "?" 之后的查询串（含 signNo）
     *
     * @param actionType 1 未认证，2 已认证，5 密码校验
     * @param pageType   0 主页，1 二维码 / 校验页
     */
    @POST("/ecard/v1.0/getSign/{actionType}/{pageType}.do")
    void getSign(@Path("actionType") String actionType, @Path("pageType") String pageType, @Body ECardSignDto dto,
                 NCallback<String> callback);

    /** 绑定：validRequest.signNo 为签名时发放的签约号，返回认证后的人员 */
    @POST("/ecard/v1.0/bindCardBu.do")
    void bindCardBu(@Body PersonInfoEntity person, NCallback<PersonInfoEntity> callback);

    /** 解绑："OK" 为成功 */
    @POST("/ecard/v1.0/unbindCardBu/{id}.do")
    void unbindCardBu(@Path("id") String id, NCallback<String> callback);

    /** 是否可签发电子社保卡（未登录也可调用） */
    @POST("/ecard/v1.0/getChannel.action")
    void getChannel(@Body IsSignableRequest request, NCallback<IsSignableResponse> callback);
}
