/*
 * Unchecked exception for connection errors that carries only a message.
 */
package com.quavatro.cyvozo.business.room.socketio.connection.core;

public class InkeConnException extends RuntimeException{

    public InkeConnException(String message) {
        super(message);
    }
}
