/*
 * Keeps two name-to-handler maps for calls coming from H5 pages and a list of live page bridges
 * for calls going to them. Bridges attach themselves when created and detach on release; entries
 * whose bridge was collected are pruned on detach and on each broadcast. findHandler checks page
 * handlers before global ones, so a page registration shadows a global one of the same name.
 */
package com.quavatro.cyvozo.h5container.impl;

import com.quavatro.cyvozo.h5container.api.InKeH5Service;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The native handlers that H5 pages may call, and the pages that are open to hear native
 * messages. Page handlers are looked up before global ones.
 */
public class InKeJsApiManager {

    private static final InKeJsApiManager INSTANCE = new InKeJsApiManager();

    private final Map<String, InKeH5Service.InKeJsNativeRespCallback> globalHandlers = new ConcurrentHashMap<>();

    private final Map<String, InKeH5Service.InKeJsNativeRespCallback> pageHandlers = new ConcurrentHashMap<>();

    /**
     * Weak references let a bridge that never releases still be collected; the list is a plain
     * ArrayList, so every access holds its monitor.
     */
    private final List<WeakReference<WVJBWebViewClient>> bridges = new ArrayList<>();

    public static InKeJsApiManager getInstance() {
        return INSTANCE;
    }

    public void registerGlobalHandler(String name, InKeH5Service.InKeJsNativeRespCallback handler) {
        globalHandlers.put(name, handler);
    }

    public void registerHandler(String name, InKeH5Service.InKeJsNativeRespCallback handler) {
        pageHandlers.put(name, handler);
    }

    public void unRegisterGlobalHandler(String name) {
        globalHandlers.remove(name);
    }

    public void unRegisterHandler(String name) {
        pageHandlers.remove(name);
    }

    public InKeH5Service.InKeJsNativeRespCallback findHandler(String name) {
        // ConcurrentHashMap rejects null keys, so a null name has to return before reaching get.
        if (name == null) {
            return null;
        }
        InKeH5Service.InKeJsNativeRespCallback handler = pageHandlers.get(name);
        return handler != null ? handler : globalHandlers.get(name);
    }

    void attach(WVJBWebViewClient bridge) {
        synchronized (bridges) {
            bridges.add(new WeakReference<>(bridge));
        }
    }

    void detach(WVJBWebViewClient bridge) {
        synchronized (bridges) {
            // Walks backwards so removing index i does not shift the entries still to be visited.
            for (int i = bridges.size() - 1; i >= 0; i--) {
                WVJBWebViewClient item = bridges.get(i).get();
                if (item == null || item == bridge) {
                    bridges.remove(i);
                }
            }
        }
    }

    /**
     * Calls the page handler named handlerName in every open page.
     */
    public void sendMessageToJs(String handlerName, Object data, InKeH5Service.InKeNativeJsRespCallback callback) {
        List<WVJBWebViewClient> targets = new ArrayList<>();
        synchronized (bridges) {
            for (int i = bridges.size() - 1; i >= 0; i--) {
                WVJBWebViewClient item = bridges.get(i).get();
                if (item == null) {
                    bridges.remove(i);
                } else {
                    targets.add(item);
                }
            }
        }
        // Calls happen outside the lock on a snapshot, newest bridge first, so a call that
        // attaches or detaches a bridge does not change the list being walked.
        for (WVJBWebViewClient bridge : targets) {
            bridge.callHandler(handlerName, data, callback);
        }
    }
}
