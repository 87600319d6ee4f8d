/*
 * Builds one do-nothing implementation per interface through java.lang.reflect.Proxy and caches it
 * in a static map, so every caller asking for the same interface shares that instance.
 */
package com.quavatro.cyvozo.mechanism.proxy;

import android.support.annotation.NonNull;

import com.quavatro.cyvozo.mechanism.helper.Contracts;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

public class ProxyFactory {
    private static final Map<Class<?>, Object> proxies = new HashMap<>();

    @SuppressWarnings("unchecked")
    public static <T> T create(@NonNull Class<? extends T> clazz) {
        Contracts.assertCondition(clazz.isInterface());

        T impl = (T) proxies.get(clazz);
        if (impl == null) {
            // Placeholder implementation: every call does nothing and returns null, or zero/false for a primitive.
            impl = (T) Proxy.newProxyInstance(clazz.getClassLoader(), new Class[]{clazz}, (proxyObject, method, objects) -> {
                Class<?> type = method.getReturnType();
                // A fresh one-element primitive array is zero-filled, so element 0 is that type's
                // default: int gives 0, boolean false, double 0.0.
                return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
            });
            proxies.put(clazz, impl);
        }
        return impl;
    }
}
