package com.quavatro.cyvozo.mechanism.proxy;

import android.support.annotation.NonNull;

import com.quavatro.cyvozo.mechanism.helper.Contracts;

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
            // Placeholder implementation: every call does nothing and returns null.
            impl = (T) Proxy.newProxyInstance(clazz.getClassLoader(), new Class[]{clazz}, (proxyObject, method, objects) -> {
                return null;
            });
            proxies.put(clazz, impl);
        }
        return impl;
    }
}
