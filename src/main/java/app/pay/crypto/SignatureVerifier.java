/*
 * Checks a signature string against the HMAC-SHA256 of a UTF-8 text.
 */
package app.pay.crypto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class SignatureVerifier {

    /**
     * True when signature is the hex HMAC-SHA256 of content under key.
     */
    public static boolean verify(String content, String signature, String key) throws GeneralSecurityException {
        // A missing signature fails before any MAC work is done.
        if (signature == null) {
            return false;
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(content.getBytes(StandardCharsets.UTF_8))) {
            // Each byte is masked to 0..255 and printed as two lowercase hex digits, so a 32-byte
            // MAC gives 64 characters; equalsIgnoreCase then also accepts uppercase signatures.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString().equalsIgnoreCase(signature);
    }
}
