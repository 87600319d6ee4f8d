package com.quavatro.cyvozo.mechanism.servicecenter.route;

/**
 * Hears about routes the router opened; every callback is optional.
 */
public interface RouteListener {
    default void onRouteOpened(String link) {
    }

    default void onRouteFailed(String link) {
    }
}
