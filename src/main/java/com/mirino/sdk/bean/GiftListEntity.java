/*
 * Container for the gift list; each DataBean is one entry with every field held as a string.
 */
package com.mirino.sdk.bean;

/**
 * 礼包列表
 */
public class GiftListEntity {

    public static class DataBean {
        public String app_icon;
        public String game_name;
        public String app_type;
        public String name;
        public String lq_time;
    }
}
