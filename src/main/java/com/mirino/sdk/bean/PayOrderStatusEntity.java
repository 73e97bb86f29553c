/*
 * Carries one integer order status, which is 0 until set.
 */
package com.mirino.sdk.bean;

/**
 * 订单支付状态
 */
public class PayOrderStatusEntity {
    public int status;
}
