// Stand-in for the pay plugin's string helpers (com.ipaynow.plugin.utils.StringUtils).
package com.ipaynow.plugin.utils;

public class StringUtils {
    public static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }

    public static boolean isEquals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
