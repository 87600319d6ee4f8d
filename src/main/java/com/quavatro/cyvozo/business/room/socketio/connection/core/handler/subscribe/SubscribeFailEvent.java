/*
 * Reports a rejected subscribe or unsubscribe reply: the action last sent and the milliseconds
 * between sending it and the failing reply, measured on the elapsed-realtime clock.
 */
package com.quavatro.cyvozo.business.room.socketio.connection.core.handler.subscribe;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.business.room.socketio.connection.core.primitives.UInt16;

public class SubscribeFailEvent implements ProguardKeep {

    public final UInt16 action;
    public final long costInMills;

    SubscribeFailEvent(final UInt16 action, final long costInMills) {
        this.action = action;
        this.costInMills = costInMills;
    }
}
