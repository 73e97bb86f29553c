/*
 * Pairs a login token with its guid, both held as strings.
 */
package com.mirino.sdk.bean;

/**
 * 模拟器返回的登录用户
 */
public class SDKTokenEntity {
    public String token;
    public String guid;
}
