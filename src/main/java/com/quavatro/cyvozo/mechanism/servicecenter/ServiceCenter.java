/*
 * A static front for ServiceRegistry that keys each service by its class's canonical name, so
 * register and resolve must be given the same class. get and getService just call resolve, and
 * register and resolve are synchronized on the ServiceCenter class.
 */
package com.quavatro.cyvozo.mechanism.servicecenter;

import android.support.annotation.NonNull;

import com.quavatro.cyvozo.base.utils.service.ServiceRegistry;
import com.quavatro.cyvozo.base.utils.guava.Supplier2;

public class ServiceCenter {

    public static synchronized <T> void register(@NonNull Class<T> cls, @NonNull Supplier2<? extends T> serviceBuilder) {
        ServiceRegistry.register(cls.getCanonicalName(), serviceBuilder);
    }

    public static synchronized <T> T resolve(@NonNull Class<T> cls) {
        return ServiceRegistry.resolve(cls.getCanonicalName());
    }

    public static <T> T get(@NonNull Class<T> cls) {
        return resolve(cls);
    }

    public static <T> T getService(@NonNull Class<T> cls) {
        return resolve(cls);
    }
}
