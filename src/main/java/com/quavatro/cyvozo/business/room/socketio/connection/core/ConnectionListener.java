/*
 * Callbacks that BaseConnection fires at each stage. onOpen comes when an attempt starts,
 * onConnected or onError come from the parallel connect, the channel and event callbacks come from
 * its Netty handler, and onClose comes from disconnect().
 */
package com.quavatro.cyvozo.business.room.socketio.connection.core;

public interface ConnectionListener {

    void onOpen();

    void onEvent(Object event);

    void onError(Throwable cause);

    void onClose();

    void onChannelError(Throwable cause);

    void onConnected();

    void onChannelActive();

    void onChannelInactive();

    /**
     * Empty bodies let a listener override only the callbacks it needs.
     */
    abstract class Adapter implements ConnectionListener {
        @Override
        public void onOpen() {

        }

        @Override
        public void onClose() {

        }

        @Override
        public void onConnected() {

        }

        @Override
        public void onError(Throwable cause) {

        }

        @Override
        public void onChannelActive() {

        }

        @Override
        public void onChannelInactive() {

        }

        @Override
        public void onChannelError(Throwable cause) {

        }

        @Override
        public void onEvent(Object event) {

        }
    }
}
