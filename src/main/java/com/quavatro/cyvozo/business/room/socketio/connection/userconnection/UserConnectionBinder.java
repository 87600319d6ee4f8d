package com.quavatro.cyvozo.business.room.socketio.connection.userconnection;

/**
 * Makes a new user connection the one that UserConnectionManager sends on and listens to.
 */
class UserConnectionBinder {

    void bind(UserConnection connection) {
        UserConnectionManager.bind(connection);
    }
}
