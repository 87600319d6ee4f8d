/*
 * Answers JavaScript queries about feature switches by asking ServiceInfoManager whether a switch
 * is enabled for the current user.
 */
package com.quavatro.cyvozo.rn.modules;

import android.support.annotation.Keep;

import com.facebook.proguard.annotations.DoNotStrip;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoManager;

@ReactModule(name = ReactIKSwitch.NAME)
@Keep @DoNotStrip
public class ReactIKSwitch extends ReactContextBaseJavaModule implements ProguardKeep {

    static final String NAME = "IKSwitch";

    ReactIKSwitch(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public static void getSwitch(String key, Promise promise) {
        boolean enabled = ServiceInfoManager.getInstance().isSwitchEnabledForUser(key);
        // Resolves with a one-entry map keyed by the switch name rather than a bare boolean. For
        // example, a key of "foo" resolves to {foo: true} or {foo: false}. The method is static
        // and uses no module state.
        promise.resolve(assembleSwitch(key, enabled));
    }

    /**
     * Any key string is accepted unchanged as the map's property name, so JavaScript reads the
     * result with the same key it passed in.
     */
    private static WritableMap assembleSwitch(String key, boolean swtich) {
        WritableMap result = Arguments.createMap();
        result.putBoolean(key, swtich);
        return result;
    }

    @Override
    public String getName() {
        return NAME;
    }
}
