/*
 * Exposes the app's shared HTTP header map to JavaScript as a native module. A call to get reads
 * the current headers from HttpParamsManager and copies them into a bridge map, which resolves the
 * promise. The copy is a snapshot, so later header changes need another call.
 */
package com.quavatro.cyvozo.rn.modules;

import android.support.annotation.NonNull;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.mechanism.http.HttpParamsManager;

import java.util.Map;

public class ReactIKAtom extends ReactContextBaseJavaModule implements ProguardKeep {

    private static final String NAME = "IKAtom";

    @Override
    public String getName() {
        return NAME;
    }

    ReactIKAtom(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void get(Promise promise) {
        promise.resolve(trans2Js(getAtom()));
    }

    private static Map<String, String> getAtom() {
        return HttpParamsManager.getInstance().getHeadersMap();
    }

    /**
     * Copies each key and value as a string, so an empty header map resolves as an empty
     * JavaScript object.
     */
    private static WritableMap trans2Js(@NonNull Map<String, String> data) {
        WritableMap result = Arguments.createMap();

        for(Map.Entry<String, String> entry : data.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();

            result.putString(key, value);
        }

        return result;
    }

}
