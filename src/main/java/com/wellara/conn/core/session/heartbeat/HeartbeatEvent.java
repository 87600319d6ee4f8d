/*
 * Carries the round-trip time, in milliseconds, measured for one heartbeat reply.
 */
package com.wellara.conn.core.session.heartbeat;

public class HeartbeatEvent {

    public final long rttMillis;

    public HeartbeatEvent(long rttMillis) {
        this.rttMillis = rttMillis;
    }

    @Override
    public String toString() {
        return "HeartbeatEvent{" + "rtt=" + rttMillis + "}";
    }

}
