/*
 * Static hub for the logged-in user's connection. connectAll and disconnectAll manage it under the
 * class lock, and bind, called from UserConnectionBinder, sets which connection is current. Sends
 * read that current reference on the calling thread. A send becomes a cold Observable that emits
 * exactly one SendResult and then completes, and its answer is also pushed to responses. Pushed
 * messages are parsed and fanned out to messages. Each send registers a cancel hook in
 * ConnectionCancelHelper under its tag, so a later cancelByTag ends it as CANCELLED.
 */
package com.quavatro.cyvozo.business.room.socketio.connection.userconnection;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.room.socketio.connection.core.SocketListener;
import com.quavatro.cyvozo.business.room.socketio.connection.core.addr.RemoteSocketAddr;
import com.quavatro.cyvozo.business.room.socketio.connection.core.message.ProtocolMessage;
import com.quavatro.cyvozo.business.room.socketio.connection.core.primitives.SocketUid;
import com.quavatro.cyvozo.business.room.socketio.connection.core.primitives.UInt16;
import com.quavatro.cyvozo.conn.ConnectionHub;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.wellara.conn.session.ConnectionHolder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Emitter;
import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * The user connection of the logged-in user: connects it, sends on it and hands out what arrives
 * on it, the pushed messages (observeMessages) and the answers to sends (observeResponses).
 */
public final class UserConnectionManager {
    private static final int MAX_SEND_ATTEMPTS = 3;

    /**
     * Both subjects are serialized because onNext is reached from connection callbacks on other
     * threads. As PublishSubjects, they give a subscriber only the items published after it
     * subscribes.
     */
    private static final Subject<JSONObject, JSONObject> messages = new SerializedSubject<>(PublishSubject.<JSONObject>create());
    private static final Subject<JSONObject, JSONObject> responses = new SerializedSubject<>(PublishSubject.<JSONObject>create());

    /**
     * This field is volatile so the reference set by bind is seen on any thread. Callers copy it
     * to a local once so it cannot change under them.
     */
    private static volatile UserConnection connection;

    private UserConnectionManager() {
    }

    static void bind(UserConnection userConnection) {
        connection = userConnection;
    }

    @Nullable
    public static UserConnection getConnection() {
        return connection;
    }

    /**
     * The server the user connection is connected to, EMPTY when there is none.
     */
    @NonNull
    public static RemoteSocketAddr getConnectedServerAddr() {
        UserConnection current = connection;
        // A connection that exists but is not active counts as having no server.
        RemoteSocketAddr addr = current != null && current.isActive() ? current.remoteAddr : null;
        return addr != null ? addr : RemoteSocketAddr.EMPTY;
    }

    /**
     * Connects the logged-in user's connections, this one and the one the rooms' commands go on
     * (ConnectionHub); a connection of another uid is shut down first.
     */
    public static synchronized void connectAll() {
        int uid = UserManager.getInstance().getUid();
        // A uid of zero or less means no user is logged in, so nothing is connected.
        if (uid <= 0) {
            return;
        }
        UserConnection current = connection;
        // A connection left over from another uid is disconnected and replaced rather than reused.
        if (current != null && current.uid.longValue() != uid) {
            current.disconnect();
            current = null;
        }
        if (current == null) {
            current = new UserConnection(SocketUid.valueOf(uid));
        }
        current.connect();
        com.wellara.conn.session.UserConnection commands = ConnectionHolder.getInstance();
        // The command connection is stopped only when it belongs to another uid. ConnectionHub
        // then connects for this uid.
        if (commands != null && commands.getUid().value != uid) {
            ConnectionHolder.stop();
        }
        ConnectionHub.getInstance().connect(AppContexts.getAppContext(), uid);
    }

    public static synchronized void disconnectAll() {
        UserConnection current = connection;
        if (current != null) {
            current.disconnect();
        }
        // connection is cleared even when it was already null. Sends made afterwards end as
        // NOT_CONNECTED without asking for a reconnect.
        connection = null;
        ConnectionHolder.stop();
    }

    public static void reconnectAll() {
        UserConnection current = connection;
        if (current != null) {
            current.reconnectIfNeeded(false);
        }
    }

    /**
     * A message pushed to this user: each JSON object of it (of its bus_buf when it has one) goes
     * to observeMessages.
     */
    public static void onSinglePush(ProtocolMessage message) {
        publish(messages, message.text);
    }

    public static Observable<JSONObject> observeMessages() {
        return messages;
    }

    public static Observable<JSONObject> observeResponses() {
        return responses;
    }

    /**
     * Sends once; the result carries the answer, or why there is none.
     */
    public static Observable<SendResult> sendRequest(@NonNull String tag, @NonNull UInt16 cmd, @NonNull JSONObject json) {
        return send(tag, cmd, json, 1);
    }

    /**
     * Sends; with retry, a send that failed is tried again a second later, up to three times.
     */
    public static Observable<SendResult> sendMessage(@NonNull String tag, @NonNull UInt16 cmd, @NonNull JSONObject json,
                                                     boolean retry) {
        return send(tag, cmd, json, retry ? MAX_SEND_ATTEMPTS : 1);
    }

    private static Observable<SendResult> send(final String tag, final UInt16 cmd, final JSONObject json, final int attempts) {
        return sendOnce(tag, cmd, json).flatMap(result -> {
            // Only NOT_CONNECTED and SEND_FAILED are retried, while SUCCESS and CANCELLED pass
            // through at once. With attempts 3, two failures lead to two one-second waits and a
            // third send, and that send's result is returned whatever it is.
            boolean failed = result.code == SendResult.NOT_CONNECTED || result.code == SendResult.SEND_FAILED;
            if (failed && attempts > 1) {
                return Observable.timer(1, TimeUnit.SECONDS).flatMap(tick -> send(tag, cmd, json, attempts - 1));
            }
            return Observable.just(result);
        });
    }

    private static Observable<SendResult> sendOnce(final String tag, final UInt16 cmd, final JSONObject json) {
        return Observable.create(emitter -> {
            // finished lets only the first of cancel, response and error emit. The others are
            // dropped.
            final AtomicBoolean finished = new AtomicBoolean(false);
            final Runnable cancel = () -> finish(emitter, finished, new SendResult(tag, SendResult.CANCELLED, null));
            UserConnection current = connection;
            // An inactive connection is asked to reconnect, but this send does not wait for it.
            // The send ends at once as NOT_CONNECTED, and the retry in send decides whether to try
            // again.
            if (current == null || !current.isActive()) {
                if (current != null) {
                    current.reconnect();
                }
                finish(emitter, finished, new SendResult(tag, SendResult.NOT_CONNECTED, null));
                return;
            }
            // The hook is registered only after the connection check, so a cancel can only reach a
            // send that went out. A new send under the same tag replaces this hook.
            ConnectionCancelHelper.register(tag, cancel);
            current.sendMessage(cmd, json.toString(), new SocketListener() {
                @Override
                public void onSent() {
                    Logger.debug("sent %s", tag);
                }

                @Override
                public void onResponse(ProtocolMessage message) {
                    // done removes the hook only while it is still this send's, so it leaves a
                    // newer send under the same tag in place.
                    ConnectionCancelHelper.done(tag, cancel);
                    JSONObject answer = parse(message.text);
                    if (answer != null) {
                        responses.onNext(answer);
                    }
                    // A response that is not valid JSON still counts as SUCCESS, with a null
                    // response and nothing pushed to responses.
                    finish(emitter, finished, new SendResult(tag, SendResult.SUCCESS, answer));
                }

                @Override
                public void onError() {
                    ConnectionCancelHelper.done(tag, cancel);
                    finish(emitter, finished, new SendResult(tag, SendResult.SEND_FAILED, null));
                }
            });
        }, Emitter.BackpressureMode.BUFFER);
    }

    private static void finish(Emitter<SendResult> emitter, AtomicBoolean finished, SendResult result) {
        if (finished.compareAndSet(false, true)) {
            emitter.onNext(result);
            emitter.onCompleted();
        }
    }

    @Nullable
    private static JSONObject parse(String text) {
        try {
            // Null, empty or malformed text all give null, so no parse exception reaches the
            // callers.
            return text == null || text.isEmpty() ? null : new JSONObject(text);
        } catch (Exception e) {
            return null;
        }
    }

    private static void publish(Subject<JSONObject, JSONObject> subject, String text) {
        JSONObject json = parse(text);
        if (json == null) {
            return;
        }
        // When there is a bus_buf array, each object in it is published on its own and the outer
        // object is not. An empty array publishes nothing, and entries that are not objects are
        // skipped.
        JSONArray batch = json.optJSONArray("bus_buf");
        if (batch == null) {
            subject.onNext(json);
            return;
        }
        for (int i = 0; i < batch.length(); i++) {
            JSONObject item = batch.optJSONObject(i);
            if (item != null) {
                subject.onNext(item);
            }
        }
    }
}
