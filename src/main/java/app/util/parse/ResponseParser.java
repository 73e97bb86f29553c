/*
 * Converts between the plugin server's wire text and maps. Requests are Base64-encoded; answers
 * are Base64-decoded and then split into fields. signContent rebuilds the text a signature is
 * checked against. One shared stateless instance does the parsing.
 */
package app.util.parse;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The plugin server's text format: k=v&k=v, values taken as they are (no URL decoding).
 */
public final class ResponseParser {
    private static final ResponseParser INSTANCE = new ResponseParser();

    public static ResponseParser getInstance() {
        return INSTANCE;
    }

    public HashMap parse(String text) {
        HashMap<String, String> fields = new HashMap<>();
        // Pairs without "=" or with an empty key are dropped, and only the first "=" splits, so
        // "a=1&b=x=y&=z&c" gives {a=1, b=x=y}; a repeated key keeps its last value.
        for (String pair : text.trim().split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                fields.put(pair.substring(0, i), pair.substring(i + 1));
            }
        }
        return fields;
    }

    /** Base64 of the UTF-8 request. */
    public static String encodeRequest(String request) {
        return Base64.encodeToString(request.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** Base64 answer decoded and parsed. */
    public static HashMap decodeResponse(String response) {
        // Whitespace is trimmed before decoding; text that is not valid Base64 makes Base64.decode
        // throw IllegalArgumentException.
        return INSTANCE.parse(new String(Base64.decode(response.trim(), Base64.DEFAULT), StandardCharsets.UTF_8));
    }

    /** All fields but the signature, sorted by key, as k=v&k=v: the text the signature covers. */
    public static String signContent(HashMap fields) {
        StringBuilder content = new StringBuilder();
        // TreeMap orders keys in natural String order, so {b=2, signature=s, a=1} gives "a=1&b=2"
        // whatever order the input map holds.
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(fields).entrySet()) {
            if (!"signature".equals(entry.getKey())) {
                if (content.length() > 0) {
                    content.append('&');
                }
                content.append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        return content.toString();
    }
}
