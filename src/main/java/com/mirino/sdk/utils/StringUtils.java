/*
 * Returns false for null, then trims, so a name of spaces alone fails too.
 */
package com.mirino.sdk.utils;

import android.text.TextUtils;

/**
 * 字符串工具
 */
public class StringUtils {

    /**
     * 昵称不能为空或只有空白
     */
    public static boolean isValidNickName(String nickName) {
        return nickName != null && !TextUtils.isEmpty(nickName.trim());
    }
}
