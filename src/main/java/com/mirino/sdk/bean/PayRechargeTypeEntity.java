/*
 * One payment method; every field, including flags such as is_account_balance and the discount, is
 * a string that callers must compare or parse themselves.
 */
package com.mirino.sdk.bean;

/**
 * 支付方式
 */
public class PayRechargeTypeEntity {
    public String pay_type_id;
    public String pay_name;
    public String class_name;
    public String payment_type;
    public String data_type;
    public String is_account_balance;
    public String discount;
    public String discount_price_text;
    public String img_icon;
    public String img_icon2;
}
