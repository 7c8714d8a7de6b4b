/*
 * STAND-IN part of the backend: the private half of the app's password key (PasswordUtil holds the public half).
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

public final class Rsa {

    private static PrivateKey key;

    private Rsa() {
    }

    /** Decrypts a password as the app sends it: Base64 of RSA/ECB/PKCS1Padding. */
    public static synchronized String decrypt(String base64) throws Exception {
        if (key == null) {
            Path file = StubServer.defaultDataFile().resolveSibling("rsa_private_key.txt");
            byte[] der = Base64.getDecoder().decode(Files.readString(file).trim());
            key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
        }
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return new String(cipher.doFinal(Base64.getDecoder().decode(base64.trim())), StandardCharsets.UTF_8);
    }
}
