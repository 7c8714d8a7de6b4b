package com.neusoft.gopaylz.hrss.net;

import com.neusoft.gopaylz.base.net.NCallback;
import com.neusoft.gopaylz.hrss.data.S503ResultDto;
import com.neusoft.gopaylz.hrss.data.S504ResultDto;
import com.neusoft.gopaylz.hrss.data.S530ResultDto;
import com.neusoft.gopaylz.hrss.data.S542ResultDto;

import retrofit.http.POST;
import retrofit.http.Query;

/**
 * 人力社保业务（均需登录）
 */
public interface HrssNetOperate {

    /** 居民医保缴费页面（HTML） */
    @POST("/hrss/v1.0/payFee.do")
    void payFee(@Query("idCardNo") String idCardNo, @Query("name") String name, @Query("phone") String phone,
                NCallback<String> callback);

    /** 待遇人员查询，type "4" 养老待遇，"1" 工伤待遇 */
    @POST("/hrss/v1.0/getPsn.do")
    void getPsn(@Query("idNo") String idNo, @Query("type") String type, NCallback<S504ResultDto> callback);

    /** 待遇资格认证 */
    @POST("/hrss/v1.0/verification.do")
    void verification(@Query("idNo") String idNo, @Query("type") String type, NCallback<S503ResultDto> callback);

    /** 技能补贴申领资格 */
    @POST("/hrss/v1.0/verifySkill.do")
    void verifySkill(@Query("name") String name, @Query("idNo") String idNo, NCallback<S542ResultDto> callback);

    /** 失业待遇申领资格 */
    @POST("/hrss/v1.0/verifyUnemploy.do")
    void verifyUnemploy(@Query("name") String name, @Query("idNo") String idNo, NCallback<S530ResultDto> callback);
}
