/*
 * Keeps one process-wide list of receivers. On post, it scans each receiver's class and
 * superclasses for @Subscribe methods that list the event id and calls each match with the data.
 * Matching is redone by reflection on every post; nothing is cached.
 */
package com.mirino.sdk.even;

import android.util.Log;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 事件分发：post 的事件交给每个已注册接收者中 @Subscribe 含该 id 的方法，
 * 方法有一个参数时传入事件数据。在调用 post 的线程上同步分发。
 */
public class EventManager {

    private static final EventManager instance = new EventManager();

    /**
     * Copy-on-write, so post can iterate while a handler registers or unregisters without
     * ConcurrentModificationException; a change made during a post is not seen by that post's
     * loop.
     */
    private final List<SDKEventReceiver> receivers = new CopyOnWriteArrayList<>();

    public static EventManager getInstance() {
        return instance;
    }

    public void register(SDKEventReceiver receiver) {
        // contains uses equals, so a receiver registered twice is still delivered to only once.
        if (!receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    public void unregister(SDKEventReceiver receiver) {
        receivers.remove(receiver);
    }

    public void post(int event) {
        post(event, null);
    }

    public void post(int event, Object data) {
        for (SDKEventReceiver receiver : receivers) {
            // The walk stops before SDKEventReceiver, so methods declared in the base class never
            // subscribe; a subclass method and an inherited method with the same id both run.
            for (Class<?> c = receiver.getClass(); c != SDKEventReceiver.class; c = c.getSuperclass()) {
                for (Method method : c.getDeclaredMethods()) {
                    Subscribe subscribe = method.getAnnotation(Subscribe.class);
                    if (subscribe != null && subscribes(subscribe, event)) {
                        invoke(receiver, method, data);
                    }
                }
            }
        }
    }

    private static boolean subscribes(Subscribe subscribe, int event) {
        for (int id : subscribe.event()) {
            if (id == event) {
                return true;
            }
        }
        return false;
    }

    private static void invoke(SDKEventReceiver receiver, Method method, Object data) {
        try {
            method.setAccessible(true);
            // A method with no parameters is called without the data; a type mismatch, such as an
            // Object posted to a BaseResponse parameter, fails inside invoke and is only logged.
            if (method.getParameterTypes().length == 0) {
                method.invoke(receiver);
            } else {
                method.invoke(receiver, data);
            }
        } catch (Exception e) {
            Log.e("EventManager", "event method " + method.getName() + " failed", e);
        }
    }
}
