/*
 * Carries the server's failed login reply through the channel pipeline as a user event; only code
 * in this package can create one.
 */
package com.quavatro.cyvozo.business.room.socketio.connection.core.handler.login;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.business.room.socketio.connection.core.message.ProtocolMessage;

public class LoginFailEvent implements ProguardKeep {

    public final ProtocolMessage failMsg;


    LoginFailEvent(final ProtocolMessage failMsg) {
        this.failMsg = failMsg;
    }

}
