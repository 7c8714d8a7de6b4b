/*
 * encryptByRSA rebuilds the X.509 public key from the embedded Base64 string on every call. It
 * encrypts the text's UTF-8 bytes and returns the result as unwrapped Base64.
 */
package com.neusoft.gopaylz.base.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Passwords travel encrypted with the server's public key (RSA/ECB/PKCS1Padding, Base64).
 */
public class PasswordUtil {

    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDBui2RnJqrB4yY6Jeq4bGDvDV5HNFsMyPXHj40YvadQKFyvq5J5H3kRTnn2bds6qoBMvXmiUqHIZraSHpggUGuhulnxjWieXbr7crww4e0c2YEbyrv35p/mZ1b1ArlOaqkfXwnlo567LCMMt2r0pryqnUdxY0dhxTMDv1Cl3ji2wIDAQAB";

    public static String encryptByRSA(String plain) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.NO_WRAP)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // PKCS#1 padding limits one block to the key size in bytes minus 11, and nothing here
            // splits longer input, so longer text fails; a null plain throws NullPointerException.
            return Base64.encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Security failures, including input that is too long, become an unchecked
            // IllegalStateException, so callers need no try block but must expect it at runtime.
            throw new IllegalStateException(e);
        }
    }
}
