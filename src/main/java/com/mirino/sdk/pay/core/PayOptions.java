/*
 * Carries the appId given to HandlerRegistry.register; the registry passes it to each handler of
 * that type.
 */
package com.mirino.sdk.pay.core;

/**
 * What a handler type was registered with.
 */
public class PayOptions {
    public final String appId;

    public PayOptions(String appId) {
        this.appId = appId;
    }
}
