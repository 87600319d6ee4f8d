/*
 * Owns the single broadcast connection of the process and the stream of messages it pushes.
 * subscribe, unsubscribe, closeConnection and checkConnection hand their work to
 * BackgroundScheduler, where the shared instance and the pending close are read and written.
 * Pushed strings arrive in dispatchMessage, are parsed to JSON and republished to every observer
 * of observeMessages. An unsubscribe keeps the connection open for two minutes, so a new subscribe
 * within that window reuses it.
 */
package com.quavatro.cyvozo.business.room.socketio.connection.broadcast;

import android.support.annotation.NonNull;

import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.base.utils.rx.RxExecutors;
import com.quavatro.cyvozo.business.room.socketio.connection.core.BusBufJson;
import com.quavatro.cyvozo.business.room.socketio.connection.core.addr.RemoteSocketAddr;
import com.quavatro.cyvozo.business.room.socketio.connection.util.BackgroundScheduler;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action0;
import rx.subjects.PublishSubject;

public class BroadcastManager {
    /**
     * Null until the first subscribe, and null again after closeConnection.
     */
    private static volatile BroadcastConnection instance = null;

    private static volatile Subscription delayedUnsubscribe = null;

    private static final PublishSubject<JSONObject> messages = PublishSubject.create();

    public static Observable<JSONObject> observeMessages() {
        // Buffers on backpressure so a slow observer does not lose parsed messages. As with any
        // PublishSubject, an observer that subscribes late misses the messages published before
        // it.
        return messages.asObservable().onBackpressureBuffer();
    }

    static void dispatchMessage(String message) {
        Logger.debug("接收到广播消息", message);
        JSONObject msg = BusBufJson.parseJsonObject(message);
        // A message that fails to parse comes back as null and is dropped without notice.
        if (msg != null) {
            messages.onNext(msg);
        }
    }

    private static void cancelDelayedUnsubscribe() {
        if (delayedUnsubscribe != null && !delayedUnsubscribe.isUnsubscribed()) {
            delayedUnsubscribe.unsubscribe();
        }
    }

    public static BroadcastConnection getInstance() {
        return instance;
    }

    public static void subscribe(@NonNull String liveId, int slot) {
        BackgroundScheduler.execute(() -> {
            Logger.infoRecord(true, "sa 订阅新的房间, liveId: %s, slot: %s", liveId, slot);
            //取消延迟取消订阅，不需要关闭链接
            cancelDelayedUnsubscribe();

            BroadcastConnection conn = getInstance();
            //如果老链接和新链接都存在，并且是同一个slot下的直播间则可以直接重新订阅
            if (conn != null && conn.slot == slot) {
                conn.resubscribe(liveId);
            } else {
                if (conn != null)
                    //如果slot不同，那么先断开老链接，再创建一个新链接
                    conn.disconnect();
                int uid = UserManager.getInstance().getUid();
                BroadcastConnection newConn = new BroadcastConnection(uid, slot);
                // liveId is set before connect so the subscribe handler has the room as soon as
                // the channel comes up.
                newConn.setLiveId(liveId);
                newConn.connect();
                instance = newConn;
            }
        });
    }

    public static void unsubscribe() {
        BackgroundScheduler.execute(() -> {
            Logger.infoRecord(true, "sa 取消订阅");
            cancelDelayedUnsubscribe();

            BroadcastConnection conn = getInstance();
            if (conn != null) {
                //直接取消订阅，发送unsubscribe，
                conn.closeChannel();
            }

            //两分钟后关闭长链接
            delayedUnsubscribe = RxExecutors.Computation.delay((Action0) BroadcastManager::closeConnection, 2, TimeUnit.MINUTES);
        });
    }

    public static void closeConnection() {
        BackgroundScheduler.execute(() -> {
            BroadcastConnection conn = getInstance();
            if (conn != null) {
                conn.disconnect();
            }
            instance = null;
        });
    }

    public static void checkConnection() {
        BackgroundScheduler.execute(() -> {
            BroadcastConnection conn = getInstance();
            if (conn != null && !conn.isActive()) {
                conn.reconnect();
            }
        });
    }

    @NonNull
    static RemoteSocketAddr getRemoteAddr() {
        BroadcastConnection conn = getInstance();
        // Never returns null. Having no connection, or a connection with no address yet, both give
        // RemoteSocketAddr.EMPTY, so trackers can read ip and port directly.
        return conn == null ? RemoteSocketAddr.EMPTY : null == conn.remoteAddr ? RemoteSocketAddr.EMPTY : conn.remoteAddr;
    }
}
