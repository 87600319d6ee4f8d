/*
 * Relays each lifecycle step of every InkeReactActivity (create, start, resume, pause, stop and
 * destroy) to JavaScript as a device event, such as IKPageOnResume, through the shared
 * InkeReactHost context. Each event carries a pageIdentifier, which is the activity's hashCode as
 * a decimal string. createPageProperties puts the same value in the page's initial props, so JS
 * can match an event to its own page.
 */
package com.quavatro.cyvozo.rn;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.quavatro.cyvozo.base.utils.android.ActivityCallbacksAdapter;
import com.quavatro.cyvozo.base.utils.log.Logger;

/**
 * ReactNative页面生命周期事件, 与原生页面的生命周期能够一一对应, 以支持JS端通过ReactNative技术编写的页面, 可完全获知自身所处的生命周期状态, 以处理逻辑.
 */
public class ReactPageEvents {

    public static void registerLifecycleCallbacks(Application application) {
        application.registerActivityLifecycleCallbacks(new ActivityCallbacksAdapter() {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                super.onActivityCreated(activity, savedInstanceState);
                if (isReactActivity(activity)) {
                    emitPageEvent(activity, "IKPageOnCreate");
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                super.onActivityStarted(activity);
                if (isReactActivity(activity)) {
                    emitPageEvent(activity, "IKPageOnStart");
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                super.onActivityResumed(activity);
                if (isReactActivity(activity)) {
                    emitPageEvent(activity, "IKPageOnResume");
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                super.onActivityPaused(activity);
                if (isReactActivity(activity)) {
                    emitPageEvent(activity, "IKPageOnPause");
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                super.onActivityStopped(activity);
                if (isReactActivity(activity)) {
                    emitPageEvent(activity, "IKPageOnStop");
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                super.onActivityDestroyed(activity);
                if (isReactActivity(activity)) {
                    emitPageEvent(activity, "IKPageOnDestroy");
                }
            }
        });
    }

    private static boolean isReactActivity(Activity activity) {
        // Only InkeReactActivity counts, so React pages shown by ReactFragment inside other
        // activities get no events from here.
        return activity instanceof InkeReactActivity;
    }

    public static void emitPageEvent(@NonNull Activity activity, @NonNull String name) {
        ReactContext reactContext = InkeReactHost.getInstance().getReactInstanceManager().getCurrentReactContext();
        // Without a React context yet, the event is dropped after an empty debug log rather than
        // queued. An IKPageOnCreate fired before warm-up finishes never reaches JS.
        if (reactContext == null) {
            Logger.debug("");
        } else {
            WritableMap event = Arguments.createMap();
            // For example, an activity whose hashCode is 123456 is sent as the string "123456".
            event.putString("pageIdentifier", String.valueOf(activity.hashCode()));
            reactContext
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(name, event);
        }
    }

    public static Bundle createPageProperties(Activity activity) {
        Bundle bundle = new Bundle();
        bundle.putString("pageIdentifier", String.valueOf(activity.hashCode()));
        // Always "Android" here; InkeReactActivity lets a caller's launch options override either
        // key.
        bundle.putString("platform", "Android");
        return bundle;
    }
}
