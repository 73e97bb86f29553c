/*
 * Kept at runtime so EventManager can read it by reflection; one method may list several event
 * ids.
 */
package com.mirino.sdk.even;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记 SDKEventReceiver 中接收事件的方法，event 为接收的事件 id
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {
    int[] event();
}
