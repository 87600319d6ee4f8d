/*
 * Resolves a service key to its configured URL for JavaScript, using ServiceInfoManager.
 */
package com.quavatro.cyvozo.rn.modules;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;
import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoManager;

@ReactModule(name = ReactIKServiceInfo.NAME)
public class ReactIKServiceInfo extends ReactContextBaseJavaModule implements ProguardKeep {

    ReactIKServiceInfo(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void getUrl(String key, Promise promise) {
        // The promise always resolves and never rejects. It passes on whatever the manager
        // returns, so JavaScript must check for a null or empty URL itself.
        String url = ServiceInfoManager.getInstance().getServiceUrl(key);

        promise.resolve(url);
    }

    @Override
    public String getName() {
        return NAME;
    }

    static final String NAME = "IKServiceInfo";
}
