/*
 * Funnels room socket messages into one process-wide java.util.Observable. subscribeRoom merges
 * the user-connection and broadcast feeds, wraps each payload whose "b" object has a non-empty
 * "ev" in a pooled RoomConnMessage, and keeps only those LiveIdChecker accepts for the live id. It
 * then passes them to dispatchMessage, which notifies observers synchronously and recycles the
 * wrapper right after, so observers must copy event and data rather than keep the wrapper.
 */
package com.quavatro.cyvozo.business.room.message;

import android.support.annotation.NonNull;
import android.support.v4.util.Pools;
import android.text.TextUtils;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.business.room.socketio.connection.broadcast.BroadcastManager;
import com.quavatro.cyvozo.business.room.socketio.connection.userconnection.UserConnectionManager;
import com.quavatro.cyvozo.mechanism.helper.CrashReportAction1;

import java.util.Observable;

import org.json.JSONObject;

import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

public class RoomMessageHub extends Observable {

    private static final RoomMessageHub INSTANCE = new RoomMessageHub();
    /**
     * Static and shared by every subscribeRoom call, so a new call first unsubscribes the stream
     * of the previous room.
     */
    private static Subscription subscription;

    private RoomMessageHub() {

    }

    public static RoomMessageHub getInstance() {
        return INSTANCE;
    }

    /**
     * If the first stream errors, onErrorResumeNext switches to a freshly built stream for the
     * same liveid. Observer exceptions are caught per message so one failing callback does not end
     * the subscription; stream errors reach the CrashReportAction1 handler.
     */
    void subscribeRoom(String liveid) {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }

        subscription = RoomMessageHub.createMessageStream(liveid)
                .onErrorResumeNext(createMessageStream(liveid))
                .subscribe(new Action1<RoomConnMessage>() {
                    @Override
                    public void call(RoomConnMessage roomConnMessage) {
                        try {
                            RoomMessageHub.this.dispatchMessage(roomConnMessage);
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                            Log.e("严重问题", "ALERT, Serious Problem Happens", e);
                        }
                    }
                }, new CrashReportAction1("长链接消息处理失败"));
    }

    @NonNull
    private static rx.Observable<RoomConnMessage> createMessageStream(String liveid) {
        return rx.Observable
                .merge(UserConnectionManager.observeMessages(), BroadcastManager.observeMessages())
                .map(new Func1<JSONObject, RoomConnMessage>() {
                    @Override
                    public RoomConnMessage call(JSONObject jsonObject) {

                        RoomConnMessage conn = null;
                        JSONObject base = jsonObject.optJSONObject("b");
                        if (base != null) {
                            final String event = base.optString("ev");
                            if (!TextUtils.isEmpty(event)) {
                                conn = RoomConnMessage.obtain(event, jsonObject);
                            }
                        }

                        return conn;
                    }
                })
                .filter(new Func1<RoomConnMessage, Boolean>() {
                    @Override
                    public Boolean call(RoomConnMessage roomConnMessage) {
                        // map yields null when "b" is missing or "ev" is empty, so the null check
                        // must come before LiveIdChecker reads data.
                        return roomConnMessage != null && LiveIdChecker.isLiveIdValid(roomConnMessage.data, liveid);
                    }
                })
                .onBackpressureBuffer();
    }

    public void clearObservers() {
        deleteObservers();
    }

    public void registerObserver(RoomMessageObserver observer) {
        addObserver(observer);
    }

    public void unregisterObserver(RoomMessageObserver observer) {
        deleteObserver(observer);
    }

    public void dispatchMessage(RoomConnMessage message) {
        // notifyObservers does nothing unless the changed flag is set, and it clears the flag
        // again.
        setChanged();

        try {
            notifyObservers(message);
        } finally {
            // In finally so the wrapper returns to the pool even when an observer throws; its
            // fields are null afterwards.
            message.recycle();
        }
    }

    static class RoomConnMessage {

        private static final Pools.Pool<RoomConnMessage> pool = new Pools.SimplePool<RoomConnMessage>(10);

        public String event;
        public JSONObject data;

        private RoomConnMessage() {
        }

        public static RoomConnMessage obtain(String event, JSONObject data) {

            // acquire returns null when the pool is empty, so a new instance is made; the pool
            // caps how many are kept, not how many exist.
            RoomConnMessage entity = pool.acquire();
            if (entity == null) {
                entity = new RoomConnMessage();
            }

            entity.event = event;
            entity.data = data;

            return entity;
        }

        /**
         * Clears references so the payload can be collected. SimplePool.release throws
         * IllegalStateException if this instance is already pooled, so each obtain needs exactly
         * one recycle.
         */
        void recycle() {
            event = null;
            data = null;

            pool.release(this);
        }
    }

}
