/*
 * Keeps native modules by name and the current activity. Unlike React Native, where getJSModule
 * sends each call over the bridge to JavaScript, here it returns a proxy that only appends the
 * call to a list read through getJSCalls.
 */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for React Native's Android library (com.facebook.react): Maven Central serves no version
 * whose API this code fits, and its native JavaScript engine cannot run here. The context of a React application: its native modules and current activity. With no JavaScript engine, calls to JavaScript modules are kept in order, as what the page would have received.
 */
public class ReactContext extends ContextWrapper {

    /** One call that went to JavaScript: the module, the method and its arguments. */
    public static class JSCall {
        public final String module;
        public final String method;
        public final List<Object> args;

        JSCall(String module, String method, Object[] args) {
            this.module = module;
            this.method = method;
            this.args = args == null ? Collections.emptyList() : Arrays.asList(args);
        }
    }

    private final Map<String, NativeModule> nativeModules = new LinkedHashMap<>();

    private final List<JSCall> jsCalls = Collections.synchronizedList(new ArrayList<JSCall>());

    private WeakReference<Activity> currentActivity;

    private NativeModuleCallExceptionHandler exceptionHandler;

    public ReactContext(Context base) {
        super(base);
    }

    public void registerNativeModule(NativeModule module) {
        nativeModules.put(module.getName(), module);
    }

    public Collection<NativeModule> getNativeModules() {
        return nativeModules.values();
    }

    public <T extends NativeModule> T getNativeModule(Class<T> moduleClass) {
        for (NativeModule module : nativeModules.values()) {
            if (moduleClass.isInstance(module)) {
                return moduleClass.cast(module);
            }
        }
        return null;
    }

    public NativeModule getNativeModule(String name) {
        return nativeModules.get(name);
    }

    @SuppressWarnings("unchecked")
    public <T extends JavaScriptModule> T getJSModule(final Class<T> jsInterface) {
        return (T) Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class[]{jsInterface}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                if (method.getDeclaringClass() == Object.class) {
                    return "toString".equals(method.getName()) ? jsInterface.getName() : null;
                }
                jsCalls.add(new JSCall(jsInterface.getSimpleName(), method.getName(), args));
                return null;
            }
        });
    }

    public List<JSCall> getJSCalls() {
        return jsCalls;
    }

    public void setNativeModuleCallExceptionHandler(NativeModuleCallExceptionHandler handler) {
        this.exceptionHandler = handler;
    }

    public void handleException(Exception e) {
        if (exceptionHandler != null) {
            exceptionHandler.handleException(e);
        } else {
            throw new RuntimeException(e);
        }
    }

    public boolean hasCurrentActivity() {
        return getCurrentActivity() != null;
    }

    public Activity getCurrentActivity() {
        return currentActivity == null ? null : currentActivity.get();
    }

    public void onHostResume(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    /**
     * Empty here, while React Native's ReactContext tells its lifecycle listeners that the host
     * paused.
     */
    public void onHostPause() {
    }

    public void onHostDestroy(Activity activity) {
        if (getCurrentActivity() == activity) {
            currentActivity = null;
        }
    }

    /**
     * Empty here, unlike React Native, which passes the result on to its registered activity event
     * listeners.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
