/*
 * Builds signature strings from request parameter maps by ordering values by key name, and
 * computes SHA-1 digests as text. The two-argument getSignData and getSignData2 remove "signature"
 * from the caller's map and concatenate values with no separator. The one-argument getSignData
 * leaves the map untouched and joins values with "|".
 */
package com.solraLin.identifyauth.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ParameterUtil {

    //获取要签名的参数
    public static String getSignData(Map<String, String> params) {
        StringBuffer content = new StringBuffer();

        // 按照key做首字母升序排列
        List<String> keys = new ArrayList<String>(params.keySet());
        // Sorting happens before "sign" is removed, so i == 0 is still the first kept key and gets
        // no leading separator; e.g. {b=2, a=1, sign=x} yields "1|2".
        Collections.sort(keys);
        keys.remove("sign");
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            String value = params.get(key);
            if (value != null) {
                content.append((i == 0 ? "" : "|") + value);
            } else {
                // A null value keeps its slot as an empty field, e.g. {a=1, b=null} gives "1|".
                content.append((i == 0 ? "" : "|") + "");
            }
        }
        return content.toString();
    }

    /**
     * sha1 加密
     * @param map 加密前的参数
     * @param appKey 拼接在参数末尾后一起加密的密钥
     * @return 加密后的密文
     */
    public static String getSignData(Map<String, String> map, String appKey) {
        StringBuffer content = new StringBuffer();
        //排除signature参数
        map.remove("signature");
        String[] keys = map.keySet().toArray(new String[0]);
        //字典排序
        Arrays.sort(keys);

        for (int index = 0; index < keys.length; index++) {
            // A null value appends the text "null"; e.g. {t=9, id=7} with key K hashes "79K".
            content.append(map.get(keys[index]));
        }
        //加密
        return sha1Hex(content.append(appKey).toString().getBytes());
    }

    /**
     * 按key排序拼接参数值（不加密）
     * @param map 参数
     * @return 拼接后的字符串
     */
    public static String getSignData2(Map<String, String> map) {
        StringBuffer content = new StringBuffer();
        //排除signature参数
        map.remove("signature");
        String[] keys = map.keySet().toArray(new String[0]);
        //字典排序
        Arrays.sort(keys);

        for (int index = 0; index < keys.length; index++) {
            content.append(map.get(keys[index]));
        }
        return content.toString();
    }
    //sha-1加密函数并返回结果
    public static String getSHA(String strSrc) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        md.update(strSrc.getBytes());
        byte[] mdBytes = md.digest();
        return getString(mdBytes);
    }

    //把byte转为字符串
    private static String getString(byte[] b) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            // Appends each signed byte in decimal, e.g. {-1, 16} becomes "-116", so the length of
            // the result varies and it is not hex.
            sb.append(b[i]);
        }
        return sb.toString();

    }

    /**
     * sha1 加密 转 Hex
     *
     * @param data
     */
    public static String sha1Hex(byte[] data) {
        char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            digest.update(data);
            byte[] bytes = digest.digest();
            int i = 0;
            char[] hexChars = new char[bytes.length * 2];
            for (byte b : bytes) {
                // b is sign-extended to int before the shift, but & 0xf keeps only the high
                // nibble, so 0xAB gives 'A' and then 'B'. The 20-byte digest becomes 40 uppercase
                // hex characters.
                hexChars[i++] = HEX_DIGITS[b >>> 4 & 0xf];
                hexChars[i++] = HEX_DIGITS[b & 0xf];
            }
            return new String(hexChars);
        } catch (Exception e) {
            // Any failure yields an empty string rather than an exception.
            return "";
        }
    }
}
