/*
 * Checks an 18-character ID number by its digits and check character.
 */
package com.mirino.sdk.utils;

/**
 * 身份证号校验
 */
public class IdCardUtils {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CHARS = "10X98765432";

    /**
     * 18 位居民身份证号：前 17 位为数字，末位为 ISO 7064 MOD 11-2 校验码（X 可小写）
     */
    public static boolean isValidIdCard(String idCard) {
        if (idCard == null || idCard.length() != 18) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            char c = idCard.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
            sum += (c - '0') * WEIGHTS[i];
        }
        // The sum of digit times weight, modulo 11, picks the check character. Seventeen 1s give
        // 100, and 100 % 11 = 1, so the last character must be '0'.
        return Character.toUpperCase(idCard.charAt(17)) == CHECK_CHARS.charAt(sum % 11);
    }
}
