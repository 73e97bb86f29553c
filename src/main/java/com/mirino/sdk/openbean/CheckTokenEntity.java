/*
 * Holds the user fields a login answer carries; SubPageFragment reads the token, guid and name.
 */
package com.mirino.sdk.openbean;

/**
 * token 校验结果
 */
public class CheckTokenEntity {
    public String bs_token;
    public String bs_guid;
    public String bs_uname;
    public int age;
    public String idCard;
}
