/*
 * Singleton hub that filters incoming connection messages by the current room id and fans them out
 * to RoomMessageObserver listeners. Creating the instance registers a RoomMessageAdapter with the
 * connection manager, so messages flow from the adapter to dispatch and then to notifyListeners.
 * Each delivered message is wrapped in a pooled RoomConnMessage that is recycled as soon as the
 * observers return, so observers should not keep the wrapper.
 */
package com.quavatro.cyvozo.business.room.connection;

import com.quavatro.cyvozo.business.room.message.LiveIdChecker;
import android.support.v4.util.Pools;

import com.wellara.conn.ConnManager;
import com.quavatro.cyvozo.common.collect.Optional;

import java.util.Observable;

import org.json.JSONObject;

/**
 * 房间消息分发中心
 */
public class RoomMessageDispatcher extends Observable {

    private static final RoomMessageDispatcher instance = new RoomMessageDispatcher();

    /**
     * Written by RoomConnectionManager.enterRoom and read in dispatch; volatile makes a new id
     * visible to dispatch on any thread. Empty until a room is entered.
     */
    private volatile String roomId = "";

    private RoomMessageDispatcher() {
        ConnManager.getInstance().addListener(new RoomMessageAdapter(this));
    }


    final void dispatch(JSONObject data) {
        if (LiveIdChecker.isLiveIdValid(data, roomId)) {
            String event = getEvent(data);
            RoomConnMessage msg = RoomConnMessage.obtain(event, data);
            notifyListeners(msg);
        }
    }

    /**
     * The event name is b.ev, so {"b":{"ev":"c.ch"}} gives "c.ch"; a missing b object or a missing
     * ev gives an empty string.
     */
    private static String getEvent(JSONObject data) {
        return Optional.ofNullable(data.optJSONObject("b"))
                       .map(jsonObject -> jsonObject.optString("ev"))
                       .orElse("");
    }

    /**
     * 获取实例
     */
    public static RoomMessageDispatcher getInstance() {
        return instance;
    }

    /**
     * 设置房间id
     */
    void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void clearObservers() {
        this.deleteObservers();
    }

    /**
     * 增加观察者
     */
    public void addListener(RoomMessageObserver messageListener) {
        this.addObserver(messageListener);
    }

    /**
     * 移除观察者
     */
    public void removeListener(RoomMessageObserver messageListener) {
        this.deleteObserver(messageListener);
    }

    /**
     * 通知观察者
     */
    public void notifyListeners(RoomConnMessage arg) {
        // Without setChanged, notifyObservers does nothing; the finally block recycles the wrapper
        // even when an observer throws.
        this.setChanged();
        try {
            this.notifyObservers(arg);
        } finally {
            arg.recycle();
        }
    }

    /**
     * 房间消息载体，可降低对象创建频率
     */
    static class RoomConnMessage {

        /**
         * Keeps up to 10 idle wrappers; a wrapper released while the pool is full is not kept.
         */
        private static final Pools.Pool<RoomConnMessage> pool = new Pools.SimplePool<>(10);

        public String event;
        public JSONObject data;

        private RoomConnMessage() {
        }

        public static RoomConnMessage obtain(String event, JSONObject data) {
            RoomConnMessage instance = pool.acquire();
            if (instance == null) {
                instance = new RoomConnMessage();
            }
            instance.event = event;
            instance.data = data;
            return instance;
        }

        /**
         * Fields are cleared before release so a pooled wrapper does not keep the last message's
         * JSON.
         */
        void recycle() {
            event = null;
            data = null;
            pool.release(this);
        }
    }
}
