/*
 * Checks ParameterUtil's signing. With a key, the values ordered by key name are concatenated
 * without the signature entry, the key is appended, and the uppercase SHA-1 hex is expected. For
 * example, appId, name and timestamp give "A" + "N" + "T1" + "key". Without a key, the values are
 * joined with bars and a null value becomes empty: "1|2|".
 */
package com.solraLin.identifyauth.util;

import static org.junit.Assert.assertEquals;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;

public class ParameterUtilTest {

    private static String sha1(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8));
        // %040X pads with leading zeros, so a digest starting with zero bytes still gives 40
        // uppercase hex digits.
        return String.format("%040X", new BigInteger(1, d));
    }

    @Test
    public void signsSortedValuesPlusKeyWithoutSignature() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("timestamp", "T1");
        params.put("appId", "A");
        params.put("name", "N");
        params.put("signature", "old");
        assertEquals(sha1("ANT1" + "key"), ParameterUtil.getSignData(params, "key"));
    }

    @Test
    public void joinsWithBarsAndSkipsSignOnlyInTheOneArgumentForm() {
        Map<String, String> params = new HashMap<>();
        params.put("b", "2");
        params.put("a", "1");
        params.put("c", null);
        assertEquals("1|2|", ParameterUtil.getSignData(params));
    }
}
