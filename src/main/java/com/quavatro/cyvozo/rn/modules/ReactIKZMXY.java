/*
 * Bridges a credit authorisation flow to JavaScript: it reports whether any app handles the
 * alipays scheme, turns a success state sent from JS into a ZmxyAuthPackage event on the default
 * EventBus, and lets native code push an authorisation result back to JS as a zmxy_result device
 * event.
 */
package com.quavatro.cyvozo.rn.modules;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.rn.InkeReactHost;
import com.quavatro.cyvozo.zmxy.ZmxyAuthPackage;

import de.greenrobot.event.EventBus;

import java.util.List;

@ReactModule(name = "IKZMXY")
public class ReactIKZMXY extends ReactContextBaseJavaModule implements ProguardKeep {
    static final String NAME = "";

    /**
     * Result codes; updateCertState acts only on ZMXY_SUCCESS.
     */
    public static final int ZMXY_SUCCESS = 0;
    public static final int ZMXY_FAIL = 1;
    public static final int ZMXY_CANCEL = 2;

    @Override
    public String getName() {
        return NAME;
    }

    ReactIKZMXY(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * 是否安装支付宝
     */
    @ReactMethod
    public void isAlipayInstalled(Promise promise) {
        // Sent as 1 or 0 inside a map under installed, not as a bare boolean.
        int installed = hasInstallAliPay() ? 1 : 0;
        WritableMap map = Arguments.createMap();
        map.putInt("installed", installed);
        promise.resolve(map);
    }

    /**
     * 更新芝麻信用状态
     */
    @ReactMethod
    public void updateCertState(int state, ReadableMap options, Promise promise) {
        // Fail, cancel and any other state are ignored; the promise resolves with 0 in every case
        // and options is not read.
        if (state == ZMXY_SUCCESS) {
            EventBus.getDefault().post(new ZmxyAuthPackage());
        }
        promise.resolve(0);
    }

    /**
     * 是否已经安装支付宝
     */
    private boolean hasInstallAliPay() {
        PackageManager packageManager = ResourceUtils.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("alipays://"));
        // Any activity that resolves a VIEW intent for the alipays scheme counts as installed; a
        // null or empty result means not installed.
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);
        return activities != null && activities.size() > 0;
    }

    public static void notifyRnOldZmXyAuthResult(int zmxyResult) {
        // Static so native code can call it without a module instance; it uses whichever React
        // context is current at call time.
        ReactContext reactContext = InkeReactHost.getInstance()
                .getReactInstanceManager()
                .getCurrentReactContext();
        // Before a React context exists, the result is logged and dropped, not queued.
        if (reactContext == null) {
            Logger.debug("");
            return;
        }
        WritableMap params = Arguments.createMap();
        params.putInt("result", zmxyResult);

        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("zmxy_result", params);
    }
}
