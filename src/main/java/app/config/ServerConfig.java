/*
 * Both addresses share one base and differ only in the final path segment: post for plain posts,
 * signed for signed requests.
 */
package app.config;

/**
 * The plugin server's addresses.
 */
public final class ServerConfig {
    private static final String HOST = "https://plugin.pay.example/";

    public static String getUrl() {
        return HOST + "post";
    }

    public static String getSignedUrl() {
        return HOST + "signed";
    }
}
