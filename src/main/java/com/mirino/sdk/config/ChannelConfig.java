/*
 * Process-wide mutable static channel fields that start empty.
 */
package com.mirino.sdk.config;

/**
 * 渠道信息，channel 由 SdkConfig 从安装包中读出
 */
public class ChannelConfig {
    public static String channel = "";
    public static String channelName = "";
    public static String partner = "";
}
