/*
 * Plain holder for the order number, amount, payment data and referer URL of a coin payment; every
 * field is a public string, and toString prints all four.
 */
package com.mirino.sdk.openbean;

/**
 * 蓝叠币支付 参数实体
 */

public class PayBlueStacksEntity {

    public String orderNo;
    public String realAmount;
    public String payData;
    public String refererUrl;

    @Override
    public String toString() {
        return "PayBlueStacksEntity{" +
                "orderNo='" + orderNo + '\'' +
                ", realAmount='" + realAmount + '\'' +
                ", payData='" + payData + '\'' +
                ", refererUrl='" + refererUrl + '\'' +
                '}';
    }

}
