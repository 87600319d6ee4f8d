/*
 * Base observer that unpacks the dispatcher's pooled message into its event and data, passes them
 * to onMessage, and ignores any other update argument.
 */
package com.quavatro.cyvozo.business.room.connection;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

/**
 * 房间消息观察者
 */
public abstract class RoomMessageObserver implements Observer {

    @Override
    public final void update(Observable o, Object arg) {
        if (arg instanceof RoomMessageDispatcher.RoomConnMessage) {
            String event = ((RoomMessageDispatcher.RoomConnMessage) arg).event;
            JSONObject data = ((RoomMessageDispatcher.RoomConnMessage) arg).data;
            onMessage(event, data);
        }
    }

    public abstract void onMessage(String event, JSONObject data);
}
