/*
 * Manages one client TCP connection for a socket uid, built with Netty, and reports each stage to
 * registered ConnectionListener objects. connect() queues doConnect on a single-thread executor.
 * doConnect builds a one-thread event loop group and a Bootstrap, lets the subclass add options
 * and pipeline handlers, and hands every address from getRemoteAddrs() to ParallelConnects. The
 * ChannelHandlerContext is stored when the channel becomes active and cleared by closeChannel, and
 * isActive and reconnectIfNeeded read it to decide whether a new attempt is needed. disconnect()
 * marks the object disconnected until connect() is called again, and an attempt that finishes
 * after that shuts down its own event loop.
 */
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

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.ChannelPipeline;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BaseConnection {
    public final SocketUid uid;
    /**
     * A single worker thread runs connect attempts in the order connect() submits them, so two
     * doConnect calls never overlap.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new InkeThreadFactory("Inke-Connection-", 10, false));
    /**
     * Event loop group kept from the latest connect attempt; doConnect replaces it and
     * closeChannel shuts it down and clears it, both under this object's lock.
     */
    private EventLoopGroup eventLoop;
    /**
     * Set when the Netty channel becomes active (see onChannelActive) and nulled by closeChannel;
     * volatile because the event loop thread writes it while other threads read it.
     */
    private volatile ChannelHandlerContext context;
    private volatile boolean disconnected = false;
    /**
     * True while doConnect runs on the executor thread; reconnectIfNeeded skips a new attempt
     * while it is set.
     */
    private volatile boolean connecting = false;
    /**
     * Copy-on-write set: adding the same listener twice keeps one entry, and a listener may add or
     * remove listeners during a notification loop without breaking it.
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

    public ChannelHandlerContext getContext() {
        return context;
    }

    private void setContext(ChannelHandlerContext context) {
        this.context = context;
    }

    public void reconnect() {
        reconnectIfNeeded(false);
    }

    /**
     * The checks run in order and the first match ends the call: disconnected, then a live channel
     * (unless force), then no network, then an attempt already running. Example: with force=true,
     * a live channel and network up, the channel is closed and a new connect starts.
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
            // The old channel and event loop are closed before connect(), so the previous
            // connection is not left open beside the new one.
            closeChannel();
            connect();
        }
    }

    public synchronized void connect() {
        // Clearing the flag here lets a disconnected connection be opened again; the attempt
        // itself runs later on the executor.
        disconnected = false;
        executor.submit(this::doConnect);
    }

    private void doConnect() {
        connecting = true;
        try {
            // Each attempt gets its own one-thread group, which is kept only if the connection is
            // still wanted at the end (see the synchronized block below).
            final EventLoopGroup group = new NioEventLoopGroup(1);
            Bootstrap bootstrap = new Bootstrap();
            bootstrap.group(group);
            // Subclass options are applied before the channel class and handler are set.
            configureBootstrap(bootstrap);
            bootstrap.channel(io.netty.channel.socket.nio.NioSocketChannel.class);
            bootstrap.handler(new ChannelInitializer<SocketChannel>() {
                @Override
                protected void initChannel(SocketChannel socketChannel) {
                    ChannelPipeline pipeline = socketChannel.pipeline();
                    initPipeline(pipeline);
                }
            });

            // Cleared before listeners hear onOpen, so they never see the previous attempt's
            // address; it is set again only when a connect succeeds.
            remoteAddr = null;
            notifyConnecting();
            // try all remote addresses in parallel; the first that connects wins
            new ParallelConnects(bootstrap, new ArrayList<>(getRemoteAddrs()))
                    .start().subscribe(
                    throwable -> notifyError(throwable),
                    socketAddr -> {
                        remoteAddr = socketAddr;
                        notifyConnected();
                    });

            // If disconnect() ran during this attempt, the new group is shut down instead of kept;
            // otherwise it replaces, and shuts down, any group left from an earlier attempt.
            synchronized (this) {
                if (disconnected) {
                    group.shutdown();
                } else {
                    if (eventLoop != null && eventLoop != group) {
                        eventLoop.shutdown();
                    }
                    eventLoop = group;
                }
            }
        } finally {
            // Cleared even if building the bootstrap throws, so a failed attempt does not block
            // later reconnects.
            connecting = false;
        }
    }

    /**
     * A fresh copy of this set is taken on each attempt.
     */
    @NonNull
    protected abstract Set<RemoteSocketAddr> getRemoteAddrs();

    /**
     * A second call while already disconnected does nothing. Listeners get onClose and are then
     * removed, so they must register again after a later connect().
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
     * Releases the channel and asks Netty to disconnect and close it, with the results only
     * logged; then it shuts down the event loop and clears the context. With no context, only the
     * event loop part runs.
     */
    private void closeChannel() {
        Logger.info("断开链接", this);
        final ChannelHandlerContext context = getContext();

        if (context != null && context.channel() != null) {
            ChannelUtils.release(context.channel());
        }
        if (context != null) {
            try {
                context.disconnect().addListener(future -> Logger.info("operationComplete: context: %s disconnect: %s", context, future.isSuccess()));
                context.close().addListener(future -> Logger.info("operationComplete: context: %s close: %s", context, future.isSuccess()));
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        synchronized (this) {
            // Checked under the lock because doConnect swaps the group under the same lock.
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

    /**
     * Default socket options are TCP keep-alive, Nagle off and a 10000 ms (10 s) connect timeout;
     * a subclass can override this method to change them.
     */
    protected void configureBootstrap(Bootstrap bootstrap) {
        bootstrap.option(ChannelOption.SO_KEEPALIVE, true);
        bootstrap.option(ChannelOption.TCP_NODELAY, true);
        bootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 10000);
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

    /**
     * Returns a handler that forwards Netty channel events to the listeners and stores the context
     * on activation; a subclass can override it to supply a different one.
     */
    protected ConnectionHandler createHandler() {
        return new ConnectionHandler();
    }

    /**
     * Each callback calls the superclass first, so the event still moves on down the pipeline, and
     * then notifies the listeners.
     */
    private class ConnectionHandler extends ChannelInboundHandlerAdapter {
        @Override
        public void channelActive(ChannelHandlerContext ctx) throws Exception {
            super.channelActive(ctx);
            onChannelActive(ctx);
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) throws Exception {
            super.channelInactive(ctx);
            notifyChannelInactive();
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
            super.exceptionCaught(ctx, cause);
            notifyChannelError(cause);
        }

        @Override
        public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
            super.userEventTriggered(ctx, evt);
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
     * The context is stored before listeners run, so getContext() already returns the new
     * channel's context inside onChannelActive.
     */
    private void onChannelActive(ChannelHandlerContext ctx) {
        setContext(ctx);
        for (ConnectionListener listener : listeners) {
            listener.onChannelActive();
        }
    }

    /**
     * Address that won the latest successful connect; it is null from the start of each attempt
     * until one succeeds.
     */
    @Nullable
    public volatile RemoteSocketAddr remoteAddr;

    /**
     * Called by the initializer in doConnect for each new channel to fill its pipeline.
     */
    protected abstract void initPipeline(ChannelPipeline pipeline);
}
