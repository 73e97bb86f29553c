/*
 * Turns a string key and raw bytes into Base64 ciphertext text.
 */
package app.pay.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class Encryptor {

    /**
     * AES/ECB/PKCS5Padding with the key's UTF-8 bytes, answered as Base64 without line breaks.
     */
    public static String encrypt(String key, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key string must encode to 16, 24 or 32 bytes, or init throws InvalidKeyException; a
        // 16-character ASCII key gives AES-128.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return Base64.encodeToString(cipher.doFinal(data), Base64.NO_WRAP);
    }
}
