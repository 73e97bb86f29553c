/*
 * Computes MD5 digests of files and strings and renders them as hexadecimal text. getFileMd5ByPath
 * reads the file in 1 KB blocks, encodes the digest with bytesToHex into 32 uppercase digits and
 * returns an empty string on any failure. getFileMd5 returns null for non-files or read failures,
 * and it formats the digest through BigInteger in lowercase without leading zeros. getStringMd5
 * hashes the string's UTF-8 bytes and uppercases the result.
 */
package com.mirino.sdk.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 文件/文本 工具
 */
public class Md5Utils {

    /**
     * Indexed by a nibble value 0 to 15 to give its uppercase hex digit.
     */
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};


    /**
     * 获取文件MD5
     */
    public static String getFileMd5ByPath(String filePath) {
        String value;
        InputStream in = null;
        try {
            in = new FileInputStream(filePath);
            MessageDigest digester = MessageDigest.getInstance("MD5");
            byte[] bytes = new byte[1024];
            int byteCount;
            while ((byteCount = in.read(bytes)) > 0) {
                digester.update(bytes, 0, byteCount);
            }
            in.close();
            value = bytesToHex(digester.digest());
            if (TextUtils.isEmpty(value)) {
                value = "";
            }
        } catch (Exception e) {
            System.out.println("error");
            value = "";
        } finally {
            // This still closes the stream when opening, reading or digesting throws before the
            // explicit close.
            closeQuietly(in);
        }
        return value;
    }

    private static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 字节数组转大写十六进制字符串
     */

    public static String bytesToHex(byte[] bytes) {

        StringBuilder sb = new StringBuilder(bytes.length * 2);

        for (int i = 0; i < bytes.length; i++) {

            // Masking and then shifting without sign takes the high nibble. For example, byte 0xA7
            // (-89) gives 0xA0 >>> 4 = 10, which is 'A', and the low nibble 7 gives '7', so the
            // pair is "A7".
            sb.append(HEX_DIGITS[(bytes[i] & 0xf0) >>> 4]);

            sb.append(HEX_DIGITS[bytes[i] & 0x0f]);

        }
        return sb.toString();
    }

    /**
     * 获取加密串
     */
    public static String getStringMd5(String str) {
        String md5 = "";
        if (!TextUtils.isEmpty(str)) {
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
                byte[] btInput = str.getBytes("UTF8");
                byte[] bts = md.digest(btInput);
                StringBuffer strBuffer = new StringBuffer();
                for (int i = 0; i < bts.length; i++) {
                    // & 0xFF maps the byte to 0..255, so dividing and taking the remainder by 16
                    // give the two nibbles; for example, 0x0F is 15, which gives '0' and then 'f'.
                    strBuffer.append(hexDigits[(bts[i] & 0xFF) / 16]);
                    strBuffer.append(hexDigits[(bts[i] & 0xFF) % 16]);
                }
                md5 = strBuffer.toString();
            } catch (Exception e) {
                // A failure returns the empty string before the uppercasing step.
                return md5;
            }
        } else {
            // An empty string skips hashing and comes back unchanged.
            md5 = str;
        }
        md5 = md5.toUpperCase();
        return md5;
    }

    public static String getFileMd5(File file) {
        // A missing path or a directory gives null without opening anything.
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;
        BigInteger bigInt = null;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
            // Signum 1 keeps the digest positive. toString(16) then drops leading zeros, so a
            // digest starting with byte 0x0A yields text starting with 'a' that is shorter than 32
            // characters.
            bigInt = new BigInteger(1, digest.digest());
        } catch (NoSuchAlgorithmException e) {
            LogUtils.error("MD5", e.getMessage());
        } catch (IOException e) {
            LogUtils.error("MD5", e.getMessage());

        } finally {
            closeQuietly(in);
        }
        return bigInt == null ? null : bigInt.toString(16);
    }
}
