/*
 * Keeps room entry alive across connection trouble. Each init, called on every room entry,
 * registers one static listener on the user connection again and replaces the single response
 * subscription. A login success after reconnect re-enters the current room, and any response
 * reporting err -1 resends its join message. Both happen only while RoomConnectionManager's
 * current room is entered.
 */
package com.quavatro.cyvozo.business.room.message;

import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.room.socketio.connection.core.ConnectionListener;
import com.quavatro.cyvozo.business.room.socketio.connection.core.handler.login.UaLoginSuccessEvent;
import com.quavatro.cyvozo.business.room.socketio.connection.userconnection.UserConnection;
import com.quavatro.cyvozo.business.room.socketio.connection.userconnection.UserConnectionManager;
import com.quavatro.cyvozo.common.functional.Optional;

import org.json.JSONObject;

import rx.Subscription;

public class RoomReconnectHelper {

    private static final Object lock = new Object();
    private static volatile Subscription subscription = null;

    static void init() {
        registerConnectionListener();
        subscribeEnterFailure();
    }

    private static void subscribeEnterFailure() {
        // The previous subscription is dropped under the lock, the new one is made outside it and
        // then stored under the lock. This keeps repeated room entries from stacking response
        // handlers.
        synchronized (lock) {
            if (subscription != null) {
                subscription.unsubscribe();
                subscription = null;
            }
        }
        Subscription s = UserConnectionManager.observeResponses().subscribe(responseJson -> {
            // Any response with err -1 triggers this, not only join replies.
            boolean isSysInternalError = isSysInternalError(responseJson);
            if (isSysInternalError) {
                // 进房失败的重试
                Logger.warnRecord(true, "服务器内部错误导致进房失败，重新发送进房消息", responseJson);
                RoomConnectionManager room = RoomConnectionManager.getCurrentRoom();
                if (room != null && room.entered) {
                    room.sendEnterRoomMessage();
                }
            }
        });
        synchronized (lock) {
            subscription = s;
        }
    }

    private static Boolean isSysInternalError(JSONObject responseJson) {
        // A missing b or a missing err (optInt gives 0) yields false, while {"b":{"err":-1}}
        // yields true.
        return Optional.ofNullable(responseJson.optJSONObject("b"))
                .map(json -> json.optInt("err"))
                .map(errCode -> errCode == -1)
                .orElse(false);
    }

    private static void registerConnectionListener() {
        UserConnection connection = UserConnectionManager.getConnection();
        if (connection != null) {
            // Removing first keeps the single static listener from being added twice when init
            // runs on each entry. With no connection yet, nothing is registered.
            connection.removeListener(connectionListener);
            connection.addListener(connectionListener);
        }
    }

    private static final ConnectionListener connectionListener = new ConnectionListener.Adapter() {
        @Override
        public void onEvent(Object event) {
            super.onEvent(event);
            if (event instanceof UaLoginSuccessEvent) {
                // 用户连接重连并登录成功后，需要重新发送进房消息
                Logger.infoRecord(true, "用户在房间里，用户链接重连成功，重新发送进入房间消息");
                RoomConnectionManager room = RoomConnectionManager.getCurrentRoom();
                boolean in = room != null && room.entered;
                if (in) {
                    room.onEnterRoom();
                }
            }
        }
    };
}
