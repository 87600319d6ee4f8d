/*
 * Turns a routed URI into an EventBus event: each query parameter is copied into the params map of
 * a new MapEvent, which is then posted on the default bus. The same pairs also go into a Bundle
 * tagged with from_source 1.
 */
package com.quavatro.cyvozo.router;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.event.MapEvent;
import com.quavatro.cyvozo.route.RouteHandler;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Set;

/**
 * Uri event handler
 */

public class UriEventHandler extends RouteHandler {

    @Override
    public void handle(@NonNull Context context, @NonNull String pname, @NonNull Uri uri, @Nullable Object extra) {
        IKLog.info("", pname, uri);

        Bundle bundle = new Bundle();
        bundle.putInt("from_source", 1);

        MapEvent zmxyAuthSuccessEvent = new MapEvent();
        zmxyAuthSuccessEvent.params = new HashMap<>();

        Set<String> nameSet = uri.getQueryParameterNames();
        if (nameSet != null) {
            for (String key : nameSet) {
                // getQueryParameter returns the first decoded value, so for ?a=1&a=2 only "1" is
                // kept.
                String value = uri.getQueryParameter(key);
                bundle.putString(key, value);
                zmxyAuthSuccessEvent.params.put(key, value);
            }
        }

        EventBus.getDefault().post(zmxyAuthSuccessEvent);
    }
}
