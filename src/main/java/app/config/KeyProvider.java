/*
 * Returns the same fixed string constant on every call; nothing is read at runtime.
 */
package app.config;

/**
 * The key shared with the plugin server: AES key of the signed request and HMAC key of its answer.
 */
public final class KeyProvider {
    private static final String KEY = "7d1f0c9a3be24e58";

    public static String getKey() {
        return KEY;
    }
}
