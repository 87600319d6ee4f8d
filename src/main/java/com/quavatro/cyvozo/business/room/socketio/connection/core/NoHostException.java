/*
 * Connection exception with the fixed message "host == null".
 */
package com.quavatro.cyvozo.business.room.socketio.connection.core;

public class NoHostException extends InkeConnException {

    public NoHostException() {
        super("host == null");
    }
}
