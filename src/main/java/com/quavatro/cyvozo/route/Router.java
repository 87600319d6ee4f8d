package com.quavatro.cyvozo.route;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.quavatro.cyvozo.mechanism.helper.Preconditions;

import java.util.HashMap;
import java.util.Map;

/**
 * routes, jump to a dedicated page via pName or uri
 */
public class Router {

    private static final Map<String, RouteHandler> routes = new HashMap<>();

    /**
     * register a new route
     *
     * @param pName  pName, relevant to the uri
     */
    public static void register(String pName, RouteHandler route) {
        routes.put(pName, route);
    }

    /**
     * ensure if the there is a route for the pName, uri is arbitrary
     */
    public static boolean isRegistered(String pName) {
        return routes.containsKey(pName);
    }

    /**
     * dispatch route, route to dedicated page
     *
     * @param uri       arbitrary
     * @param extra     extra data to route
     */
    public static void dispatch(@NonNull Context context, @NonNull String pName, @NonNull Uri uri, @Nullable Object extra) {
        RouteHandler route = routes.get(pName);
        if (route != null) {
            route.handle(context, pName, uri, extra);
        } else {
            Preconditions.check(true, "no route can Handle, uri = ", uri);
        }
    }

}
