/*
 * Two balance figures held as strings, so callers must parse them before doing arithmetic.
 */
package com.mirino.sdk.bean;

/**
 * 用户余额信息
 */
public class UserRowInfoEntity {
    public String accountBalance;
    public String bindBsCoin;
}
