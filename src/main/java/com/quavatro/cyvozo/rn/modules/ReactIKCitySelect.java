/*
 * Lets JavaScript open a native city picker and receive the choice through an event rather than
 * the promise. show needs the activity from CurrentActivityTracker. Without one, nothing is shown
 * and the promise passed in is never settled. When the dialog is dismissed, its province and city
 * are sent to the running React context as a "city_select_dismiss" device event, so the script
 * must listen for that event before calling show.
 */
package com.quavatro.cyvozo.rn.modules;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.annotation.NonNull;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.mechanism.helper.Contracts;
import com.quavatro.cyvozo.rn.CurrentActivityTracker;
import com.quavatro.cyvozo.rn.InkeReactHost;
import com.quavatro.cyvozo.widget.selectcity.CitySelectDialog;

public class ReactIKCitySelect extends ReactContextBaseJavaModule implements ProguardKeep {
    private static final String NAME = "IKCitySelect";

    @Override
    public String getName() {
        return NAME;
    }

    ReactIKCitySelect(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void show(Promise promise) {
        final Activity activity = CurrentActivityTracker.getCurrentActivity();
        Contracts.assertValid(activity != null);

        if(activity != null) {
            final CitySelectDialog citySelectDialog = new CitySelectDialog(activity);
            // The listener runs on every dismissal, including a cancel, so the event carries
            // whatever province and city the dialog holds at that moment.
            citySelectDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    notifyRn(citySelectDialog.getProvince(), citySelectDialog.getCity());
                }
            });

            citySelectDialog.show();
        }
    }

    private static void notifyRn(@NonNull String province, @NonNull String city) {
        ReactInstanceManager rm = InkeReactHost.getInstance().getReactInstanceManager();
        // If there is no current React context, for example during a reload, the event is dropped
        // rather than queued.
        ReactContext context = rm.getCurrentReactContext();
        if(context == null) {
            Logger.debug("");
            return;
        }

        WritableMap data = Arguments.createMap();
        data.putString("province", province);
        data.putString("city", city);

        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("city_select_dismiss", data);
    }
}
