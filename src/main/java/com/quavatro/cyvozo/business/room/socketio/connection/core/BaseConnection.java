package com.quavatro.cyvozo.business.room.socketio.connection.core;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.quavatro.cyvozo.base.utils.android.Networks;
import com.quavatro.cyvozo.base.utils.concurrent.InkeThreadFactory;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.room.socketio.connection.core.addr.RemoteSocketAddr;
import com.quavatro.cyvozo.business.room.socketio.connection.core.primitives.SocketUid;
import com.quavatro.cyvozo.business.room.socketio.connection.core.utils.ChannelUtils;
import com.quavatro.cyvozo.business.room.socketio.connection.core.utils.ParallelConnects;

import io.netty.a.c;
import io.netty.channel.a.d;
import io.netty.channel.ak;
import io.netty.channel.l;
import io.netty.channel.n;
import io.netty.channel.o;
import io.netty.channel.q;
import io.netty.channel.socket.f;
import io.netty.channel.v;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BaseConnection {
    public final SocketUid uid;
    /**
     * Single thread, so queued connect requests run doConnect one after another, never at the same
     * time.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new InkeThreadFactory("Inke-Connection-", 10, false));
    private ak eventLoop;
    private volatile l context;
    private volatile boolean disconnected = false;
    private volatile boolean connecting = false;
    /**
     * Copy-on-write, so listeners may add or remove themselves during a callback, and adding the
     * same listener twice has no effect.
     */
    private final Set<ConnectionListener> listeners = new CopyOnWriteArraySet<>();

    public BaseConnection(SocketUid uid) {
        this.uid = uid;
    }

    public boolean isActive() {
        return ChannelUtils.isActive(getContext());
    }

    public boolean isDisconnected() {
        return disconnected;
    }

    public l getContext() {
        return context;
    }

    private void setContext(l context) {
        this.context = context;
    }

    public void reconnect() {
        reconnectIfNeeded(false);
    }

    /**
     * The checks run in this order: disconnected, already active (skipped when force is set), no
     * network, then an attempt in progress. Only after all of them pass is the old channel closed
     * and a new connect started.
     */
    public synchronized void reconnectIfNeeded(boolean force) {
        if (isDisconnected()) {
            Logger.warn("reconnect: 已经shutdown 了，不需要重连了");
        } else if (!force && isActive()) {
            Logger.warn("链接畅通，不应该重新链接");
        } else if (!Networks.isAvailable()) {
            Logger.warn("reconnect: 重连但是没有网络");
        } else if (connecting) {
            Logger.info("上一个链接还在链接中，不要重试");
        } else {
            Logger.warn("重新链接");
            closeChannel();
            connect();
        }
    }

    public synchronized void connect() {
        // Clears the disconnected flag, so connect revives a connection after disconnect, which
        // reconnectIfNeeded alone refuses to do.
        disconnected = false;
        executor.submit(this::doConnect);
    }

    private void doConnect() {
        // Set only while doConnect runs; a request still queued on the executor does not count as
        // connecting.
        connecting = true;
        try {
            final ak group = new d(1);
            c bootstrap = new c();
            bootstrap.a(group);
            configureBootstrap(bootstrap);
            bootstrap.a(io.netty.channel.socket.a.a_2.class);
            bootstrap.a(new o<f>() {
                @Override
                protected void a(f socketChannel) {
                    v pipeline = socketChannel.e();
                    initPipeline(pipeline);
                }
            });

            // Cleared first, so a failed attempt never leaves the previous address visible.
            remoteAddr = null;
            notifyConnecting();
            // try all remote addresses in parallel; the first that connects wins
            new ParallelConnects(bootstrap, new ArrayList<>(getRemoteAddrs()))
                    .start().subscribe(
                    throwable -> notifyError(throwable),
                    socketAddr -> {
                        // Stored before notifyConnected, so onConnected listeners can read
                        // remoteAddr.
                        remoteAddr = socketAddr;
                        notifyConnected();
                    });

            // Published under the same lock that closeChannel uses to shut the loop down.
            synchronized (this) {
                eventLoop = group;
            }
        } finally {
            // Reset even if setup throws, so later reconnects are not blocked.
            connecting = false;
        }
    }

    @NonNull
    protected abstract Set<RemoteSocketAddr> getRemoteAddrs();

    /**
     * A second call does nothing. It closes the channel, marks the connection disconnected and
     * sends onClose, then drops all listeners, so none of them receives later events.
     */
    public synchronized void disconnect() {
        if (!isDisconnected()) {
            closeChannel();
            disconnected = true;
            for (ConnectionListener listener : listeners) {
                listener.onClose();
            }
            clearListeners();
        }
    }

    /**
     * Every step tolerates a null context, and exceptions are reported rather than rethrown, so
     * the loop shutdown below still runs.
     */
    private void closeChannel() {
        Logger.info("断开链接", this);
        final l context = getContext();

        if (context != null && context.b() != null) {
            ChannelUtils.release(context.b());
        }
        if (context != null) {
            try {
                context.k().a(future -> Logger.info("operationComplete: context: %s disconnect: %s", context, future.B_()));
                context.l().a(future -> Logger.info("operationComplete: context: %s close: %s", context, future.B_()));
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        // The context is cleared last, so getContext returns null after a close.
        synchronized (this) {
            if (eventLoop != null && !eventLoop.isShutdown()) {
                try {
                    eventLoop.shutdown();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                eventLoop = null;
            }
            setContext(null);
        }
    }

    public void addListener(ConnectionListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ConnectionListener listener) {
        listeners.remove(listener);
    }

    public void clearListeners() {
        listeners.clear();
    }

    protected void configureBootstrap(c bootstrap) {
        bootstrap.a(q.z, true);
        bootstrap.a(q.n, true);
        bootstrap.a(q.d, 10000);
    }

    private void notifyConnecting() {
        for (ConnectionListener listener : listeners) {
            listener.onOpen();
        }
    }

    private void notifyConnected() {
        for (ConnectionListener listener : listeners) {
            listener.onConnected();
        }
    }

    private void notifyError(Throwable cause) {
        for (ConnectionListener listener : listeners) {
            listener.onError(cause);
        }
    }

    protected ConnectionHandler createHandler() {
        return new ConnectionHandler();
    }

    private class ConnectionHandler extends n {
        @Override
        public void a(l ctx) throws Exception {
            super.a(ctx);
            onChannelActive(ctx);
        }

        @Override
        public void b(l ctx) throws Exception {
            super.b(ctx);
            notifyChannelInactive();
        }

        @Override
        public void a(l ctx, Throwable cause) throws Exception {
            super.a(ctx, cause);
            notifyChannelError(cause);
        }

        @Override
        public void a(l ctx, Object evt) throws Exception {
            super.a(ctx, evt);
            notifyEvent(evt);
        }
    }

    private void notifyEvent(Object evt) {
        for (ConnectionListener listener : listeners) {
            listener.onEvent(evt);
        }
    }

    private void notifyChannelError(Throwable cause) {
        for (ConnectionListener listener : listeners) {
            listener.onChannelError(cause);
        }
    }

    private void notifyChannelInactive() {
        for (ConnectionListener listener : listeners) {
            listener.onChannelInactive();
        }
    }

    /**
     * The context is stored before notifying, so onChannelActive listeners already get this ctx
     * from getContext.
     */
    private void onChannelActive(l ctx) {
        setContext(ctx);
        for (ConnectionListener listener : listeners) {
            listener.onChannelActive();
        }
    }

    /**
     * Null until a parallel connect succeeds; reset at the start of every doConnect.
     */
    @Nullable
    public volatile RemoteSocketAddr remoteAddr;

    protected abstract void initPipeline(v pipeline);
}
