package com.quavatro.cyvozo.mechanism.event;

/**
 * A MessageListener under the name some views implement.
 */
public interface EventObserver extends MessageListener {
}
