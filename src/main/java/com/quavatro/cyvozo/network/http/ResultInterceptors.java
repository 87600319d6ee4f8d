/*
 * Passes each NetworkResult through a global chain of interceptors in list order, each receiving
 * the previous output, and returns the last output. With no interceptors the input comes back
 * unchanged.
 */
package com.quavatro.cyvozo.network.http;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ResultInterceptors {
    public interface Interceptor {
        @NonNull
        NetworkResult intercept(@NonNull NetworkResult resultEntity);
    }

    private static final Object LOCK = new Object();

    private static final List<Interceptor> interceptors = new ArrayList<>();

    public static NetworkResult intercept(@NonNull NetworkResult resultEntity) {
        Interceptor[] interceptorArray = null;
        synchronized (LOCK) {
            if (interceptors.isEmpty()) {
                return resultEntity;
            }
            // The list is copied under LOCK and run outside it, so interceptors never hold the
            // lock and list changes don't affect a chain already running.
            interceptorArray = interceptors.toArray(new Interceptor[interceptors.size()]);
        }

        NetworkResult rsp = resultEntity;
        Iterator<Interceptor> iterator = Arrays.asList(interceptorArray).iterator();
        while (iterator.hasNext()) {
            rsp = iterator.next().intercept(rsp);
        }

        return rsp;
    }
}
