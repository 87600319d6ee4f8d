/*
 * Hands out message sequence numbers from one process-wide counter, one per synchronized call.
 */
package com.quavatro.cyvozo.business.room.socketio.connection.core;

import com.quavatro.cyvozo.business.room.socketio.connection.core.primitives.UInt16;

public class SeqGenerator {
    private static int seq = 0;

    public static synchronized UInt16 nextSeq() {
        seq++;
        // Taken modulo 65535, so values run 1 to 65534 and then 0; the 65535th call yields 0.
        int _seq = seq % 65535;
        return UInt16.valueOf(_seq);
    }

}
