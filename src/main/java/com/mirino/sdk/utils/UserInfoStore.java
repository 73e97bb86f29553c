/*
 * Keeps the signed-in user's token, guid and name, plus age, ID card number and a verification
 * flag, as separate PrefUtils preferences under fixed keys.
 */
package com.mirino.sdk.utils;

public class UserInfoStore {

    /**
     * These three bs_ keys are the ones read by getToken, getGuid and getUserName.
     */
    public static void saveUserInfo(String token, String guid, String userName) {
        PrefUtils.putString("bs_token", token);
        PrefUtils.putString("bs_guid", guid);
        PrefUtils.putString("bs_uname", userName);
    }

    public static int getAge() {
        return PrefUtils.getInt("age");
    }

    public static String getGuid() {
        return PrefUtils.getString("bs_guid");
    }

    public static String getIdCard() {
        return PrefUtils.getString("idCard");
    }

    public static Boolean getIdChecked() {
        return PrefUtils.getBoolean("isIdChecked");
    }

    public static String getToken() {
        return PrefUtils.getString("bs_token");
    }

    public static String getUserName() {
        return PrefUtils.getString("bs_uname");
    }

    /**
     * Clearing writes empty strings to the three session keys rather than removing them, and it
     * leaves age, idCard and isIdChecked untouched.
     */
    public static void clearUserInfo() {
        PrefUtils.putString("bs_token", "");
        PrefUtils.putString("bs_guid", "");
        PrefUtils.putString("bs_uname", "");
    }

    public static void setAge(int age) {
        PrefUtils.putInt("age", age);
    }

    public static void setIdCard(String idCard) {
        PrefUtils.putString("idCard", idCard);
    }

    public static void setIdChecked(Boolean isIdChecked) {
        PrefUtils.putBoolean("isIdChecked", isIdChecked);
    }
}
