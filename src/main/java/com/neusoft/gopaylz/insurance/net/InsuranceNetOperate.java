package com.neusoft.gopaylz.insurance.net;

import com.neusoft.gopaylz.base.net.NCallback;
import com.neusoft.gopaylz.ecard.data.PhotoCompareRequest;
import com.neusoft.gopaylz.ecard.data.PhotoCompareResponse;
import com.neusoft.gopaylz.ecard.data.PhotoCompareResultResponse;
import com.neusoft.gopaylz.insurance.data.PersonInfoEntity;
import com.neusoft.gopaylz.insurance.data.SiCardInfo;

import java.util.List;

import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * 参保人员接口：人员列表、认证、人脸识别、社保密码、社保卡
 */
public interface InsuranceNetOperate {

    /** 人脸识别 token（未登录也可调用）：返回 token 与 reqId（certifyId） */
    @POST("/insurance/v1.0/getFaceTokenLogout.action")
    void getFaceTokenLogout(@Body PhotoCompareRequest request, NCallback<PhotoCompareResponse> callback);

    /** 人脸识别结果：result 大于 0 为通过 */
    @POST("/insurance/v1.0/getFaceResult/{reqId}.action")
    void getFaceResult(@Path("reqId") String reqId, NCallback<PhotoCompareResultResponse> callback);

    /** 人脸识别通过后换取的门户 token */
    @POST("/insurance/v1.0/getTcoreToken.do")
    void getTcoreToken(NCallback<String> callback);

    /** 其他账号已认证该身份证号时返回该人员，否则返回空 */
    @POST("/insurance/v1.0/getAuthStatus/{idCardNo}.do")
    void getAuthStatus(@Path("idCardNo") String idCardNo, NCallback<PersonInfoEntity> callback);

    /** 是否参保 */
    @POST("/insurance/v1.0/getSitypeStatus.do")
    void getSitypeStatus(@Query("name") String name, @Query("idCardNo") String idCardNo, NCallback<Boolean> callback);

    /** 校验本人的社保密码（RSA 加密） */
    @POST("/insurance/v1.0/verifyPwd.do")
    void verifyPwd(@Query("pwd") String rsaPwd, NCallback<Boolean> callback);

    /** 账号可添加的最大人数 */
    @POST("/insurance/v1.0/getMaxNum.action")
    void getInsuranceMaxNum(NCallback<Integer> callback);

    /** 当前账号的人员列表 */
    @POST("/insurance/v1.0/list.do")
    void getList(NCallback<List<PersonInfoEntity>> callback);

    /** 添加人员（姓名、身份证号、关系），返回新人员 */
    @POST("/insurance/v1.0/addPerson.do")
    void addPerson(@Body PersonInfoEntity person, NCallback<PersonInfoEntity> callback);

    /** 以 getTcoreToken 的 token 认证人员（channel 为认证渠道；rsaPwd 可为空，给出时同时设置社保密码） */
    @POST("/insurance/v1.0/auth/{id}.do")
    void auth(@Path("id") String id, @Query("token") String token, @Query("channel") String channel,
              @Query("pwd") String rsaPwd, NCallback<PersonInfoEntity> callback);

    /** 解除关联（认证）："OK" 为成功 */
    @POST("/insurance/v1.0/unbind/{id}.do")
    void unbind(@Path("id") String id, NCallback<String> callback);

    /** 重置社保密码（RSA 加密）："OK" 为成功 */
    @POST("/insurance/v1.0/pwdReset/{id}.do")
    void pwdReset(@Path("id") String id, @Query("token") String token, @Query("pwd") String rsaPwd, NCallback<String> callback);

    /** 人员的社保卡列表 */
    @POST("/insurance/v1.0/getSiCardList3.do")
    void getSiCardList3(@Query("idCardNo") String idCardNo, @Query("name") String name, NCallback<List<SiCardInfo>> callback);
}
