package com.quavatro.cyvozo.route;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * a router handles the route, jumps to specific page
 */
@SuppressWarnings("unused")
public abstract class RouteHandler {

    /**
     * the implementation to the  route for this handler
     *
     * @param extra   extra data to route,  not all subclass should care this param
     */
    public abstract void handle(@NonNull Context context, @NonNull String pName, @NonNull Uri uri, @Nullable Object extra);

}
