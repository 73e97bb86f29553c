package com.mirino.sdk.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Limits the digits after the first '.' or ',' already in the field.
 */
public class DecimalDigitsInputFilter implements InputFilter {

    private int maxDecimalDigits;

    public DecimalDigitsInputFilter(int maxDecimalDigits) {
        this.maxDecimalDigits = maxDecimalDigits;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        int dotPos = -1;
        int len = dest.length();
        for (int i = 0; i < len; i++) {
            char c = dest.charAt(i);
            if (c == '.' || c == ',') { //查找小数点
                dotPos = i;
                break;
            }
        }
        if (dotPos >= 0) {
            // Only one decimal separator is allowed, so a second one is dropped.
            if (source.equals(".") || source.equals(",")) { //只能输入一个小数点
                return "";
            }
            if (dend > dotPos) { //小数点后的数字
                // With max 2, "1.2" gives 3 - 1 = 2, so a typed digit is accepted; "1.23" gives 3
                // > 2, so further edits after the dot are dropped unless they replace a selected
                // digit, which is not counted.
                if (len - (dend - dstart) - dotPos > maxDecimalDigits) { //超过预定位数
                    return "";
                }
            }
        }
        // null keeps the typed text unchanged, while "" discards it.
        return null;
    }
}
