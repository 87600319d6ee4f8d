/*
 * Stores key/value settings sent from JavaScript, grouped by module, so native code can read them
 * later through getReactConfig. It also reports which environment the app runs in. The settings
 * live in one static two-level map shared by every instance, keyed first by module and then by
 * key. A single lock guards it because bridge calls and native readers may run on different
 * threads.
 */
package com.quavatro.cyvozo.rn.modules;

import android.support.annotation.Keep;

import com.facebook.proguard.annotations.DoNotStrip;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;
import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.mechanism.config.AppConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 对native的一些配置，js通过这个module配置
 */
@ReactModule(name = ReactIKConfig.NAME)
@Keep @DoNotStrip
public class ReactIKConfig extends ReactContextBaseJavaModule implements ProguardKeep {

    static final String NAME = "IKConfig";

    private static final Object lock = new Object();
    private static final Map<String, Map<String, String>> moduleConfigs = new HashMap<>();

    ReactIKConfig(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void getEnvironment(Promise promise) {
        boolean isTestEnv = AppConfig.isTestEnvironment();
        // Resolves with the string "test" or "release", never a boolean.
        promise.resolve(isTestEnv ? "test" : "release");
    }

    @ReactMethod
    public void config(String module, String key, String value) {
        synchronized (lock) {
            Map<String, String> configContainer = moduleConfigs.get(module);
            // Creates the inner map the first time a module is configured. Setting a key again
            // overwrites its earlier value.
            if(configContainer == null) {
                configContainer = new HashMap<>();
            }
            configContainer.put(key, value);
            moduleConfigs.put(module, configContainer);
        }
    }

    public static String getReactConfig(String module, String key) {
        synchronized (lock) {
            Map<String, String> configs = moduleConfigs.get(module);
            // Returns null both when the module was never configured and when the key is absent,
            // so callers cannot tell these cases apart.
            return configs == null ? null : configs.get(key);
        }
    }

    @Override
    public String getName() {
        return NAME;
    }
}
