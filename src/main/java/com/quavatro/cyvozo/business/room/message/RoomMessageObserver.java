/*
 * Adapts java.util.Observer to room messages: update ignores any argument that is not a
 * RoomConnMessage and hands its event name and payload to the subclass's onMessage.
 */
package com.quavatro.cyvozo.business.room.message;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public abstract class RoomMessageObserver implements Observer {

    @Override
    public final void update(Observable o, Object arg) {
        if (arg instanceof RoomMessageHub.RoomConnMessage) {
            final String event = ((RoomMessageHub.RoomConnMessage) arg).event;
            final JSONObject data = ((RoomMessageHub.RoomConnMessage) arg).data;
            onMessage(event, data);
        }
    }

    public abstract void onMessage(String event, JSONObject data);
}
