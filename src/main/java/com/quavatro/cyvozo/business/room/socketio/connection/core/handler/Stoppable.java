/*
 * Lets pipeline handlers be told to halt their own work.
 */
package com.quavatro.cyvozo.business.room.socketio.connection.core.handler;

public interface Stoppable {
    void stop();
}
