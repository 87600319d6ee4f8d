/*
 * A native module that JS reaches as IKPatch. Its one method asks ReactBundleUpdater for the local
 * bundle file it counts as valid. It then resolves the JS promise with a map of two keys, patched
 * and path.
 */
package com.quavatro.cyvozo.rn.patch;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.quavatro.cyvozo.react.update.ReactBundleUpdater;

import java.io.File;

/**
 * Tells the page which downloaded bundle runs it: "patched" is false while the bundle built into
 * the app runs.
 */
@ReactModule(name = ReactPatchPackage.NAME)
public class ReactPatchPackage extends ReactContextBaseJavaModule {

    public static final String NAME = "IKPatch";

    public ReactPatchPackage(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @ReactMethod
    public void getBundleInfo(Promise promise) {
        WritableMap result = Arguments.createMap();
        // A null file means there is no usable downloaded bundle: patched is false and path is an
        // empty string. Either way the promise is resolved and never rejected here.
        File bundle = ReactBundleUpdater.getInstance().getValidLocalBundleFile();
        result.putBoolean("patched", bundle != null);
        result.putString("path", bundle != null ? bundle.getAbsolutePath() : "");
        promise.resolve(result);
    }
}
