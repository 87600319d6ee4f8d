package com.quavatro.cyvozo.mechanism.network;

/**
 * Posted on the EventBus by InkeReceiver after the network changed and AppConfig.networkState was updated.
 */
public class NetworkChangeEvent {
}
