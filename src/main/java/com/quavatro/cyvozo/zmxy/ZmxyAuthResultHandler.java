/*
 * Turns a routed authentication result into a React page launch. It logs the uri, builds a Bundle
 * from the uri's query parameters and starts the Authentication page with that Bundle.
 */
package com.quavatro.cyvozo.zmxy;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.route.RouteHandler;
import com.quavatro.cyvozo.rn.InkeReactActivity;

import java.util.Set;

public class ZmxyAuthResultHandler extends RouteHandler {

    @Override
    public void handle(@NonNull Context context, @NonNull String pname, @NonNull Uri uri, @Nullable Object extra) {
        Logger.infoRecord(true, "芝麻信用快速认证结果: ", new Object[]{pname, uri});

        Bundle params = new Bundle();

        // Set before the copy loop, so a query parameter named from_source replaces this int with
        // its string value.
        params.putInt("from_source", 1);

        // Pass every query parameter of the result uri on to the page
        Set<String> params_ = uri.getQueryParameterNames();
        if (null != params_) {
            for (String key : params_) {
                // For a repeated key, getQueryParameter returns only the first value, so for
                // ?a=1&a=2 the bundle gets a=1.
                String value = uri.getQueryParameter(key);
                params.putString(key, value);
            }
        }

        InkeReactActivity.start(context, "Authentication", params);
    }
}
