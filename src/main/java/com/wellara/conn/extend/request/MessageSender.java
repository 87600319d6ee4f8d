/*
 * Sends Request2 messages over the current user connection and tracks them until they finish. send
 * picks a single attempt or a retry chain and stores the returned Cancellable under msg.id, so
 * cancelAll can stop every pending request. Each attempt attaches the id, sends, then registers a
 * response listener and an optional timeout; a reply, timeout, transport failure or cancel tears
 * the listener and timer down. Retries wrap the callback so that reported failures schedule
 * further attempts, up to maxRetryTimes.
 */
package com.wellara.conn.extend.request;

import android.support.annotation.GuardedBy;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.wellara.conn.ConnManager;
import com.wellara.conn.InkeConnectionManager;
import com.wellara.conn.core.InkeConnection;
import com.wellara.conn.core.message.ConnMessageListener;
import com.wellara.conn.core.message.ObserverAdapter;
import com.wellara.conn.core.util.CoreUtils;
import com.wellara.conn.core.util.LogHelper;
import com.wellara.conn.session.UserConnection;
import com.wellara.conn.session.ConnectionHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

public class MessageSender {

    /**
     * Writes the id into outgoing data and recognises replies; IdResponseMatcher by default.
     */
    private final ResponseMatcher matcher;
    /**
     * Keyed by msg.id; sending another request with the same id replaces the stored handle.
     */
    @GuardedBy("this")
    private final Map<String, Cancellable> pendingCancellables = new HashMap<>();

    public MessageSender() {
        this(IdResponseMatcher.INSTANCE);
    }

    public MessageSender(ResponseMatcher matcher) {
        this.matcher = matcher;
    }

    /**
     * 发送消息
     */
    public void send(@NonNull Request2 msg) {
        Cancellable cancellable;
        if (!msg.needRetry) {
            cancellable = sendOnce(msg);
        } else {
            cancellable = sendWithRetry(msg);
        }

        synchronized (this) {
            pendingCancellables.put(msg.id, cancellable);
        }
    }

    private Cancellable sendOnce(Request2 msg) {
        UserConnection userConnection = ConnectionHolder.getInstance();
        // Without a connection this fails with -1 at once; inside a retry chain the wrapped
        // callback still schedules the next attempt.
        if (userConnection == null) {
            msg.callback.onFailure(-1, null);

            return Cancellable.EMPTY;
        }

        // 填充上某种ID，用于回调时的匹配
        if (!TextUtils.isEmpty(msg.id)) {
            matcher.attachId(msg, msg.id);
        }

        // Lets a transport failure stop the listener and timeout of this attempt.
        AtomicBoolean sendFailed = new AtomicBoolean(false);
        // getAndSet(null) lets only one of the failure callback and the later check run the
        // cleanup.
        AtomicReference<Cancellable> cleanupCapture = new AtomicReference<>(null);

        // 实际的发送方法
        userConnection.sendRequest(msg.cmd, msg.data, new InkeConnection.Callback2() {
            @Override
            public void onFailure(int code, @Nullable Throwable cause) {
                // Set first so that a failure arriving before cleanup exists is caught by the
                // check after registration.
                sendFailed.set(true);
                Cancellable pendingCleanup = cleanupCapture.getAndSet(null);
                if (pendingCleanup != null) {
                    pendingCleanup.cancel();
                }

                msg.callback.onFailure(-2, cause);
            }

            @Override
            public void onSuccess() {
                LogHelper.warn("SendEx", "发送成功, msg: " + msg.id);
            }
        });

        // 只有id存在时才监听返回的消息
        if (TextUtils.isEmpty(msg.id)) {
            LogHelper.warn("SendEx",
                    "send msg without Id, but with callback. callback.onSuccess never will call");

            return Cancellable.EMPTY;
        }

        // 监听返回与超时
        InkeConnectionManager msgCenter = InkeConnectionManager.getInstance();
        // Stays null when timeoutInSec is 0 or less, meaning no timeout; the reply listener reads
        // it to stop the timer.
        AtomicReference<ScheduledFuture> timeoutFutureCapture = new AtomicReference<>(null);
        ConnMessageListener watchResponse = new ConnMessageListener() {
            @Override
            public void onResponse(JSONObject data) {
                if (matcher.matches(msg, data)) {
                    ScheduledFuture future = timeoutFutureCapture.get();
                    if (future != null && !future.isDone()) {
                        future.cancel(true);
                    }

                    msg.callback.onResponse(data);

                    // Removed only on a match; other messages leave the listener registered.
                    msgCenter.removeObserver(this);
                }
            }

            @Override
            public void update(Observable o, Object arg) {
                ObserverAdapter.forwardUpdate(this, o, arg);
            }
        };
        // With timeoutInSec 3, the task fires 3 seconds later, removes the listener and reports -3
        // unless a match cancelled it first.
        if (msg.timeoutInSec > 0) {
            ScheduledFuture<?> newFuture = ConnManager.getExecutor().schedule(() -> {
                        // 移除监听
                        msgCenter.removeObserver(watchResponse);

                        // 回调超时
                        msg.callback.onFailure(-3, null);
                    }, msg.timeoutInSec, TimeUnit.SECONDS);

            timeoutFutureCapture.set(newFuture);
        }
        msgCenter.addObserver(watchResponse);

        // Tears down the listener and timer without calling the callback, so a cancelled request
        // reports nothing.
        Cancellable cleanup = Cancellable.ofAction(() -> {
            msgCenter.removeObserver(watchResponse);

            ScheduledFuture future = timeoutFutureCapture.get();
            if (future != null && !future.isDone()) {
                future.cancel(true);
            }
        });
        cleanupCapture.set(cleanup);
        // Handles a transport failure that came before cleanup was published: that callback found
        // null, so the teardown runs here.
        if (sendFailed.get()) {
            Cancellable pendingCleanup = cleanupCapture.getAndSet(null);
            if (pendingCleanup != null) {
                pendingCleanup.cancel();
            }
        }
        return cleanup;
    }

    /**
     * Each failure reaches the original callback first, then may schedule another sendOnce after
     * minRetryIntervalInSec; the returned handle cancels every attempt and pending retry.
     */
    private Cancellable sendWithRetry(Request2 msg) {
        // A positive timeout is required, otherwise a lost reply never produces a failure and no
        // retry follows.
        CoreUtils.checkState(msg.timeoutInSec > 0);
        CoreUtils.checkArgument(msg.minRetryIntervalInSec > 0);
        CoreUtils.checkArgument(msg.maxRetryTimes > 0);

        AtomicInteger retryTimes = new AtomicInteger(0);
        List<Cancellable> cancellables = new ArrayList<>();
        AtomicBoolean cancelled = new AtomicBoolean(false);

        MessageCallback rawCallback = msg.callback;
        // The wrapper is stored on msg itself, so every later sendOnce(msg) reports through it
        // too.
        msg.callback = new MessageCallback() {
            @Override
            public void onFailure(int code, @Nullable Throwable cause) {
                rawCallback.onFailure(code, cause);

                // With maxRetryTimes 3, failures one to three each schedule a retry and the fourth
                // only reports, so at most four attempts run.
                if (retryTimes.getAndIncrement() < msg.maxRetryTimes) {
                    ScheduledFuture<?> future = ConnManager.getExecutor().schedule(() -> {
                                if (cancelled.get()) {
                                    return;
                                }
                                Cancellable cancel = sendOnce(msg);

                                synchronized (MessageSender.this) {
                                    // Rechecked under the lock: if cancel() ran while this attempt
                                    // was starting, the new attempt is torn down instead of kept.
                                    if (!cancelled.get()) {
                                        cancellables.add(cancel);
                                    } else if (!cancel.isCancelled()) {
                                        cancel.cancel();
                                    }
                                }
                            }, msg.minRetryIntervalInSec, TimeUnit.SECONDS);

                    addCancellable(cancellables, Cancellable.ofAction(() -> {
                        if (!future.isDone()) {
                            future.cancel(true);
                        }
                    }));
                }
            }

            @Override
            public void onResponse(JSONObject data) {
                rawCallback.onResponse(data);
            }
        };

        addCancellable(cancellables, sendOnce(msg));

        return new Cancellable() {
            @Override
            public void cancel() {
                super.cancel();

                // Setting the flag under the lock used for list additions means attempts created
                // afterwards see it and cancel themselves.
                synchronized (MessageSender.this) {
                    cancelled.set(true);
                    for (Cancellable cancellable : cancellables) {
                        if (!cancellable.isCancelled()) {
                            cancellable.cancel();
                        }
                    }
                }
            }
        };
    }

    private void addCancellable(List<Cancellable> cancellables, Cancellable cancel) {
        synchronized (this) {
            cancellables.add(cancel);
        }
    }

    /**
     * 取消所有消息
     */
    public void cancelAll() {
        // For retrying requests this also stops scheduled retries, through the handle
        // sendWithRetry returned.
        synchronized (this) {
            Collection<Cancellable> list = pendingCancellables.values();
            for (Cancellable cancellable : list) {
                cancellable.cancel();
            }
            pendingCancellables.clear();
        }
    }

}
