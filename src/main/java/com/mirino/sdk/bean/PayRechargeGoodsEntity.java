/*
 * One recharge item whose prices are kept unparsed as strings, both raw values and display texts.
 */
package com.mirino.sdk.bean;

/**
 * 充值商品
 */
public class PayRechargeGoodsEntity {
    public String id;
    public String name;
    public String discount;
    public String discount_price;
    public String discount_price_text;
    public String goods_price;
    public String goods_price_text;
}
