package com.neusoft.gopaylz.base.utils;

public class StringUtil {

    /** 450202198503150013 -> 4502**********0013. */
    public static String getMaskedIdNo(String idNo) {
        return StrUtil.mask(idNo, 4, 4);
    }

    /** A social-insurance person number: only its first and last two characters show. */
    public static String getMaskedPersonnum(String personNo) {
        return StrUtil.mask(personNo, 2, 2);
    }
}
