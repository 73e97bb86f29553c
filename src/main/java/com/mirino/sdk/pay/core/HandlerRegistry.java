/*
 * Keeps pay handler types, each either a registered class with its options or one served by a
 * provider, and builds a new handler on every getHandler call. A registered class always wins over
 * providers; otherwise the first supporting provider, in registration order, builds it. Each built
 * handler replaces the live one of its type, and onActivityResult forwards results to all live
 * handlers.
 */
package com.mirino.sdk.pay.core;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pay handlers by type. A handler is built for each payment; the last one of each type stays live
 * and gets the activity results.
 */
public class HandlerRegistry<T extends ResultCallback> {
    /**
     * Each class needs a constructor taking (Activity, PayOptions).
     */
    private final Map<String, Class<? extends T>> classes = new HashMap<>();
    private final Map<String, PayOptions> options = new HashMap<>();
    private final List<HandlerProvider<? extends T>> providers = new ArrayList<>();
    private final List<PayResultCallback> callbacks = new ArrayList<>();
    /**
     * Last handler built per type; only these receive activity results.
     */
    private final Map<String, T> live = new HashMap<>();

    /**
     * Registering a type again replaces both its class and its options.
     */
    public void register(String type, String appId, Class<? extends T> cls) {
        classes.put(type, cls);
        options.put(type, new PayOptions(appId));
    }

    public void registerProvider(HandlerProvider<? extends T> provider) {
        providers.add(provider);
    }

    /**
     * The callback hears when a handler cannot be built.
     */
    public void addCallback(PayResultCallback callback) {
        callbacks.add(callback);
    }

    public boolean isSupported(String type) {
        if (classes.containsKey(type)) {
            return true;
        }
        for (HandlerProvider<? extends T> provider : providers) {
            if (provider.isSupported(type)) {
                return true;
            }
        }
        return false;
    }

    public T getHandler(Activity activity, String type) {
        T handler = null;
        Class<? extends T> cls = classes.get(type);
        if (cls != null) {
            try {
                Constructor<? extends T> constructor = cls.getDeclaredConstructor(Activity.class, PayOptions.class);
                constructor.setAccessible(true);
                handler = constructor.newInstance(activity, options.get(type));
            } catch (Exception e) {
                for (PayResultCallback callback : callbacks) {
                    callback.onFailure(activity, 3, type + ": " + e);
                }
                return null;
            }
        } else {
            for (HandlerProvider<? extends T> provider : providers) {
                if (provider.isSupported(type)) {
                    handler = provider.getHandler(activity, type);
                    // Only the first supporting provider is asked, even when it returns null.
                    break;
                }
            }
        }
        // A null handler is never stored, so it cannot replace a live one.
        if (handler != null) {
            live.put(type, handler);
        }
        return handler;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Iterates a copy, so a handler that calls getHandler during dispatch does not break the
        // loop.
        for (T handler : new ArrayList<>(live.values())) {
            handler.onActivityResult(requestCode, resultCode, data);
        }
    }
}
