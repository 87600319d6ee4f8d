package com.wellara.conn.core;

import com.wellara.conn.core.address.ConnSocketAddress;

/**
 * Observer of one InkeConnection. Every callback has a default that does nothing, so an observer
 * overrides what it needs. Some observers name their callbacks differently; each default passes
 * on to that other name: onStopped to onStop, onConnectAttempt to onConnectStart, onConnectFail
 * to onConnectFailed, onChannelActive to onConnectFinish, onChannelInactive to onDisconnect,
 * onMessage to onMessageDispatch, onEvent to onEventDispatch and onError to onErrorEvent.
 */
public interface ConnListener {

    default void onShutdown() {
        ConnectionEvents.onShutdown(this);
    }

    default void onStopped() {
        onStop();
    }

    default void onStop() {
        ConnectionEvents.onStopped(this);
    }

    default void onConnectSuccess(ConnSocketAddress address, long cost) {
        ConnectionEvents.onConnectSuccess(this, address, cost);
    }

    default void onConnectAttempt(ConnSocketAddress address, long cost) {
        onConnectStart();
    }

    default void onConnectStart() {
        ConnectionEvents.onConnectStart(this);
    }

    default void onConnectFail(Throwable cause, long cost) {
        onConnectFailed(cause, cost);
    }

    default void onConnectFailed(Throwable cause, long cost) {
        ConnectionEvents.onConnectFail(this, cause, cost);
    }

    default void onChannelActive() {
        onConnectFinish();
    }

    default void onConnectFinish() {
        ConnectionEvents.onConnectFinish(this);
    }

    default void onChannelInactive() {
        onDisconnect();
    }

    default void onDisconnect() {
        ConnectionEvents.onDisconnect(this);
    }

    default void onError(Throwable cause) {
        onErrorEvent(cause);
    }

    default void onErrorEvent(Throwable cause) {
        ConnectionEvents.onErrorEvent(this, cause);
    }

    default void onEvent(Object event) {
        onEventDispatch(event);
    }

    default void onEventDispatch(Object event) {
        ConnectionEvents.onEventDispatch(this, event);
    }

    default void onMessage(Message2 msg) {
        onMessageDispatch(msg);
    }

    default void onMessageDispatch(Message2 msg) {
        ConnectionEvents.onMessageDispatch(this, msg);
    }
}
