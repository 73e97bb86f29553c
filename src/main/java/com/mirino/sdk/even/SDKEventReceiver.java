/*
 * Base class whose subclass methods EventManager finds; detach removes this receiver from the
 * shared list.
 */
package com.mirino.sdk.even;

/**
 * SDK 事件接收者：用 @Subscribe 标注的方法（可为 private）接收 EventManager 发出的事件
 */
public abstract class SDKEventReceiver {

    /**
     * 不再接收任何事件
     */
    public void detach() {
        EventManager.getInstance().unregister(this);
    }
}
