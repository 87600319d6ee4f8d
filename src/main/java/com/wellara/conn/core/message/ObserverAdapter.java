/*
 * Bridges an Observable update to a ConnMessageListener by casting the update data to JSONObject;
 * any other data type throws ClassCastException.
 */
package com.wellara.conn.core.message;

import java.util.Observable;

import org.json.JSONObject;

public abstract class ObserverAdapter {

    public static void forwardUpdate(ConnMessageListener listener, Observable observable,
        Object data) {
        listener.onMessage((JSONObject) data);
    }
}
