/*
 * Marker event that LoginHandler fires after it handles a successful login reply.
 */
package com.quavatro.cyvozo.business.room.socketio.connection.core.handler.login;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

public class UaLoginSuccessEvent implements ProguardKeep {
}
