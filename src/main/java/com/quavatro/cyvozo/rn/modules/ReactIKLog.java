/*
 * Forwards log messages from JavaScript to the app's Logger at four levels. debug uses the plain
 * Logger call. info, warn and error use the record variants, each with true as the first argument.
 */
package com.quavatro.cyvozo.rn.modules;

import android.support.annotation.Keep;

import com.facebook.proguard.annotations.DoNotStrip;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;
import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.base.utils.log.Logger;

@ReactModule(name = ReactIKLog.NAME)
@Keep @DoNotStrip
public class ReactIKLog extends ReactContextBaseJavaModule implements ProguardKeep {

    ReactIKLog(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @ReactMethod
    public void debug(String msg) {
        Logger.debug(msg);
    }


    /**
     * Messages arrive as single strings, so any formatting or object dumping has to be done in
     * JavaScript before the call.
     */
    @ReactMethod
    public void info(String msg) {
        Logger.infoRecord(true, msg);
    }

    @ReactMethod
    public void warn(String msg) {
        Logger.warnRecord(true, msg);
    }

    @ReactMethod
    public void error(String msg) {
        Logger.errorRecord(true, msg);
    }

    static final String NAME = "IKLog";

}
