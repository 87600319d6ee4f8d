/*
 * Callback that MessageDispatcher invokes with a message's what, two int arguments and payload.
 */
package com.quavatro.cyvozo.mechanism.event;

@Deprecated
public interface MessageListener {
    public void handleMessage(int what, int arg1, int arg2, Object obj);
}
