package com.wellara.conn.core.message;

import org.json.JSONObject;

import java.util.Observable;
import java.util.Observer;

/**
 * Listener of the JSON messages that a message center hands out. A listener overrides onMessage
 * or, under the name some use, onResponse.
 */
public interface ConnMessageListener extends Observer {

    default void onMessage(JSONObject msg) {
        onResponse(msg);
    }

    default void onResponse(JSONObject msg) {
    }

    @Override
    default void update(Observable o, Object arg) {
        ObserverAdapter.forwardUpdate(this, o, arg);
    }
}
