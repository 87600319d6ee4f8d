/*
 * Static notification hooks, one for each connection lifecycle point: connect start, attempt,
 * success, failure and finish, channel activity, errors, events, messages, disconnect, stop and
 * shutdown. Each takes the listener plus any detail. Every body is empty, so a call does nothing
 * and ignores its arguments. The class is abstract and has only static members, so callers use it
 * without an instance.
 */
package com.wellara.conn.core;

import com.wellara.conn.core.address.ConnSocketAddress;

public abstract class ConnectionEvents {
    public static void onShutdown(ConnListener listener) {

    }

    public static void onStopped(ConnListener listener) {

    }

    public static void onConnectSuccess(ConnListener listener, ConnSocketAddress addr, long cost) {

    }

    public static void onConnectAttempt(ConnListener listener, ConnSocketAddress addr, long cost) {

    }

    public static void onConnectFail(ConnListener listener, Throwable t, long cost) {

    }

    public static void onChannelActive(ConnListener listener) {

    }

    public static void onChannelInactive(ConnListener listener) {

    }

    public static void onErrorEvent(ConnListener listener, Throwable t) {
    }

    public static void onEventDispatch(ConnListener listener, Object evt) {
    }

    public static void onMessageDispatch(ConnListener listener, Message2 msg) {
    }

    public static void onConnectStart(ConnListener listener) {

    }

    public static void onConnectFinish(ConnListener listener) {

    }

    public static void onDisconnect(ConnListener listener) {

    }
}
