/*
 * A RouteListener that adds no members of its own.
 */
package com.quavatro.cyvozo.mechanism.route;

import com.quavatro.cyvozo.mechanism.servicecenter.route.RouteListener;

public class EmptyRouteListener implements RouteListener {
}
