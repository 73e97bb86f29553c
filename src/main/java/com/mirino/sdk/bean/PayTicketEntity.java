/*
 * One voucher with id, name, value and end time, all held as strings.
 */
package com.mirino.sdk.bean;

/**
 * 代金券
 */
public class PayTicketEntity {
    public String id;
    public String name;
    public String value;
    public String end_time;
}
