/*
 * Manages one reconnecting Netty TCP client connection and passes its lifecycle, events and
 * messages to registered ConnListener observers. connect builds a Bootstrap on a shared one-thread
 * event loop and hands it to a ConnectStrategy. The pipeline's watch handler then calls
 * onChannelActive, onEvent, onMessage, onChannelInactive and onError on the IO thread. Connect
 * failures and reconnect requests close the current channel and go through the RetryStrategy.
 * After shutdown, connect is refused, reconnect and the channel callbacks return early, and
 * observers are told once and then dropped; outgoing messages come from newMessage, get a JSON
 * body and are written through the stored channel context.
 */
package com.wellara.conn.core;

import android.support.annotation.CallSuper;
import android.support.annotation.GuardedBy;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.wellara.conn.ConnectionManager;
import com.wellara.conn.core.address.ConnSocketAddress;
import com.wellara.conn.core.codec.MessageDecoder;
import com.wellara.conn.core.codec.MessageEncoder;
import com.wellara.conn.core.connect.ConnectStrategy;
import com.wellara.conn.core.connect.SimpleConnectStrategy;
import com.wellara.conn.core.flags.MessageCenter;
import com.wellara.conn.core.flags.PacketFlags;
import com.wellara.conn.core.flags.PushFlags;
import com.wellara.conn.core.retry.BackoffRetryStrategy;
import com.wellara.conn.core.retry.RetryStrategy;
import com.wellara.conn.core.uint.UInt16;
import com.wellara.conn.core.uint.UInt32;
import com.wellara.conn.core.util.CoreUtils;
import com.wellara.conn.core.util.LogHelper;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.ChannelPipeline;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class InkeConnection {
    /**
     * One NIO event loop with a single thread, static so every connection instance shares it; all
     * their channel I/O and the IO-thread callbacks run on that thread, so slow observer work
     * delays every connection.
     */
    private static final EventLoopGroup bossGroup = new NioEventLoopGroup(1);

    /**
     * Copy-on-write, so observers can be added or removed, even from inside a callback, while
     * forEach iterates over a snapshot.
     */
    private final List<ConnListener> observers = new CopyOnWriteArrayList<>();
    private final UInt32 uid;
    private final UInt16 protocolVersion;
    /**
     * Set only by shutdown and never cleared, so an instance cannot be connected again afterwards;
     * read through the synchronized isShutdown.
     */
    @GuardedBy("this")
    private boolean shutdown = false;
    @GuardedBy("this")
    private volatile String gid = "";
    @GuardedBy("this")
    private volatile ConnectStrategy connectStrategy = new SimpleConnectStrategy();
    @GuardedBy("this")
    private ChannelHandlerContext channelContext;
    @GuardedBy("this")
    private volatile ConnSocketAddress lastAddress;
    @GuardedBy("this")
    private volatile RetryStrategy reconnectStrategy;

    /**
     * Every new connection starts with the backoff policy; setReconnectStrategy can replace it
     * later.
     */
    public InkeConnection(@NonNull UInt32 uid, @NonNull UInt16 version) {
        this.uid = uid;
        this.protocolVersion = version;
        setReconnectStrategy(createBackoffPolicy());
    }

    @NonNull
    private BackoffRetryStrategy createBackoffPolicy() {
        return new BackoffRetryStrategy(400, 1.5F, 2000);
    }

    public void setConnectStrategy(ConnectStrategy strategy) {
        connectStrategy = strategy;
    }

    /**
     * attach binds the policy to this connection before reconnect starts calling its retry.
     */
    public void setReconnectStrategy(@NonNull RetryStrategy policy) {
        reconnectStrategy = policy;
        policy.attach(this);
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getGid() {
        return gid;
    }

    public synchronized boolean isShutdown() {
        return shutdown;
    }

    /**
     * The flag is set and the connect strategy cancelled under the lock, so a concurrent connect
     * or reconnect sees the shutdown. The channel is closed only afterwards, so the inactive
     * callback it triggers returns early, and onShutdown then informs observers once.
     */
    public void shutdown() {
        synchronized (this) {
            shutdown = true;
            connectStrategy.cancel();
        }
        closeChannel();
        onShutdown();
    }

    /**
     * Waits at most 30 ms for the disconnect, without reacting to interrupts, then requests close,
     * whose completion is only logged. The stored context is cleared even if neither has finished,
     * so getChannel returns null at once; with no channel it just clears the field.
     */
    private void closeChannel() {
        ChannelHandlerContext ctx = getChannel();
        if (ctx != null) {
            ctx.disconnect().addListener(future -> {
                LogHelper.info("InkeConnection", "disconnect finished, " + future);
            }).awaitUninterruptibly(30L, TimeUnit.MILLISECONDS);

            ctx.close().addListener(future -> {
                LogHelper.info("InkeConnection", "close finished, " + future);
            });
        }

        synchronized (this) {
            channelContext = null;
        }
    }

    /**
     * Final, so every subclass keeps this order: the old channel is closed and its context cleared
     * before the retry policy is asked to reconnect.
     */
    public final void reconnect(String reason) {
        LogHelper.debug("InkeConnection", "reconnect, reason: " + reason);
        // skip when the connection has been shut down
        if (isShutdown()) {
            return;
        }

        // rebuild the connection
        closeChannel();
        reconnectStrategy.retry();
    }

    public boolean isConnecting() {
        return connectStrategy.isConnecting();
    }

    /**
     * Refused through CoreUtils.checkState after shutdown, and a no-op while a channel is active
     * or a connect is in progress, so repeated calls are harmless. Otherwise a fresh Bootstrap is
     * built on the shared loop, configureBootstrap runs before the channel type and initializer
     * are set, and the connect strategy performs the connect.
     */
    public void connect(String reason) {
        CoreUtils.checkState(!isShutdown(), "has shutdown, should not connect");

        LogHelper.debug("InkeConnection", "connect, reason: " + reason);

        if (isConnected() || isConnecting()) {
            LogHelper.warn("InkeConnection", getClass().getSimpleName() +
                    " channel Active or isConnecting, no need to build new connection");
            return;
        }

        Bootstrap bootstrap = new Bootstrap();
        bootstrap.group(bossGroup);
        configureBootstrap(bootstrap);
        bootstrap.channel(io.netty.channel.socket.nio.NioSocketChannel.class);
        // initChannel runs for each new channel, so every attempt gets fresh handler instances,
        // including a new watch handler.
        bootstrap.handler(new ChannelInitializer<SocketChannel>() {
            @Override
            protected void initChannel(SocketChannel ch) {
                ChannelPipeline pipeline = ch.pipeline();
                initPipeline(pipeline);
            }
        });
        connectStrategy.connect(bootstrap, this);
    }

    @CallSuper
    protected void configureBootstrap(Bootstrap bootstrap) {
        // Base options: no Nagle delay, TCP keepalive and a 5000 ms connect timeout, which a
        // subclass can overwrite by setting the same option again after calling super.
        bootstrap.option(ChannelOption.TCP_NODELAY, true);
        bootstrap.option(ChannelOption.SO_KEEPALIVE, true);
        bootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 5000);
    }

    @CallSuper
    protected final void initPipeline(ChannelPipeline pipeline) {
        pipeline.addLast("inke-write-timeout", new io.netty.handler.timeout.WriteTimeoutHandler(5L, TimeUnit.SECONDS));
        pipeline.addLast("inke-Encoder", new MessageEncoder());
        addEncoderHandlers(pipeline);
        pipeline.addLast("inke-Decoder", new MessageDecoder());
        addDecoderHandlers(pipeline);
        pipeline.addLast("inke-watch-conn-state", createWatchHandler());
        // The read timeout in seconds is whatever ConnectionManager.getMaxQueueSize returns. It
        // sits after the watch handler, which re-fires each packet so reads still reach it.
        pipeline.addLast("inke-read-timeout", new io.netty.handler.timeout.ReadTimeoutHandler(ConnectionManager.getMaxQueueSize(), TimeUnit.SECONDS));
    }

    /**
     * Empty hook; handlers a subclass appends here sit between the encoder and the decoder.
     */
    protected void addEncoderHandlers(ChannelPipeline pipeline) {
    }

    /**
     * Empty hook; handlers appended here sit after the decoder and ahead of the watch handler, so
     * they see each decoded message first.
     */
    protected void addDecoderHandlers(ChannelPipeline pipeline) {
    }

    public void addObserver(ConnListener observer) {
        observers.add(observer);
    }

    public void removeObserver(ConnListener observer) {
        observers.remove(observer);
    }

    /**
     * Requires the shutdown flag to be set already; observers are notified once and the list is
     * then cleared, so later callbacks reach none of them.
     */
    @CallSuper
    protected void onShutdown() {
        synchronized (this) {
            CoreUtils.checkState(shutdown);
        }
        CoreUtils.forEach(observers, ConnListener::onShutdown);
        observers.clear();
    }

    /**
     * Not guarded by the shutdown flag, like onConnected, onBeforeConnect and onConnectFailed.
     */
    @CallSuper
    public void onStopped() {
        CoreUtils.forEach(observers, ConnListener::onStopped);
    }

    /**
     * lastAddress is stored before observers run, so they read the new address from
     * getLastAddress.
     */
    @CallSuper
    public void onConnected(ConnSocketAddress addr, long cost) {
        lastAddress = addr;
        CoreUtils.forEach(observers, o -> o.onConnectSuccess(addr, cost));
    }

    @CallSuper
    public void onBeforeConnect(ConnSocketAddress addr, long cost) {
        CoreUtils.forEach(observers, o -> o.onConnectAttempt(addr, cost));
    }

    /**
     * After observers hear of the failure, reconnect closes any channel and asks the retry policy
     * again; after shutdown that step does nothing.
     */
    @CallSuper
    public void onConnectFailed(Throwable t, long cost) {
        CoreUtils.forEach(observers, o -> o.onConnectFail(t, cost));
        reconnect("connect failed");
    }

    /**
     * 注意:现在是在IO线程的回调。如果业务方需要耗时操作。请放在其他线程实现
     *
     * @param ctx 默认可以认为连接正常
     */
    @CallSuper
    protected void onChannelActive(ChannelHandlerContext ctx) {
        if (isShutdown()) {
            return;
        }

        synchronized (this) {
            channelContext = ctx;
        }
        CoreUtils.forEach(observers, o -> dispatch(o::onChannelActive));
    }

    /**
     * 注意:现在是在IO线程的回调。如果业务方需要耗时操作。请放在其他线程实现
     */
    @CallSuper
    protected void onChannelInactive() {
        if (isShutdown()) {
            return;
        }

        synchronized (this) {
            setGid("");
        }
        CoreUtils.forEach(observers, o -> dispatch(o::onChannelInactive));
    }

    /**
     * 注意:现在是在IO线程的回调。如果业务方需要耗时操作。请放在其他线程实现
     */
    @CallSuper
    protected void onError(Throwable cause) {
        if (isShutdown()) {
            return;
        }

        CoreUtils.forEach(observers, o -> o.onError(cause));
    }

    /**
     * 假如要自定义消息类型. 可以调用 dispatchEvent(evt);
     */
    public void dispatchEvent(Object event) {
        onEvent(event);
    }

    /**
     * 注意:现在是在IO线程的回调。如果业务方需要耗时操作。请放在其他线程实现
     */
    @CallSuper
    protected void onEvent(Object evt) {
        if (isShutdown()) {
            return;
        }

        CoreUtils.forEach(observers, o -> dispatch(() -> o.onEvent(evt)));
    }

    /**
     * 注意:现在是在IO线程的回调。如果业务方需要耗时操作。请放在其他线程实现
     */
    @CallSuper
    protected void onMessage(Message2 msg) {
        if (isShutdown()) {
            return;
        }

        CoreUtils.forEach(observers, o -> dispatch(() -> o.onMessage(msg)));
    }

    /**
     * Catches Exception only, so an Error from an observer still propagates; caught exceptions are
     * logged and passed to onError, which itself returns early after shutdown.
     */
    private void dispatch(Runnable r) {
        try {
            r.run();
        } catch (Exception e) {
            LogHelper.error("InkeConnection", "exception caught", e);
            onError(e);
        }
    }

    /**
     * A new handler for each pipeline. Each callback first forwards to the next handler through
     * super, so the read timeout after it still sees the event, then calls the matching connection
     * hook on the IO thread.
     */
    private ChannelHandler createWatchHandler() {
        return new SimpleChannelInboundHandler<Object>() {
            @Override
            protected void channelRead0(ChannelHandlerContext ctx, Object msg) throws Exception {
                // Anything that is not a Message2 fails the cast; Netty then reports the exception
                // to this handler's exceptionCaught, which reaches onError.
                dispatchMessage(ctx, (Message2) msg);
            }

            @Override
            public void channelActive(ChannelHandlerContext ctx) throws Exception {
                super.channelActive(ctx);
                onChannelActive(ctx);
            }

            @Override
            public void channelInactive(ChannelHandlerContext ctx) throws Exception {
                super.channelInactive(ctx);
                onChannelInactive();
            }

            @Override
            public void userEventTriggered(ChannelHandlerContext ctx, Object event) throws Exception {
                super.userEventTriggered(ctx, event);
                onEvent(event);
            }

            @Override
            public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
                super.exceptionCaught(ctx, cause);
                onError(cause);
            }

            protected void dispatchMessage(ChannelHandlerContext ctx, Message2 packet) {
                onMessage(packet);
                // Passed on after observers have seen it, so the read timeout handler still
                // registers the read.
                ctx.fireChannelRead(packet);
            }
        };
    }

    public boolean isConnected() {
        return CoreUtils.isChannelActive(getChannel());
    }

    @Nullable
    public synchronized ChannelHandlerContext getChannel() {
        return channelContext;
    }

    @NonNull
    public UInt32 getUid() {
        return uid;
    }

    @Nullable
    public ConnSocketAddress getLastAddress() {
        return lastAddress;
    }

    /**
     * Each call takes the next value from CoreUtils.nextSequence for sequenceId and reads the
     * session from ConnectionManager at build time; flags start at the base value, and
     * UserConnection changes them.
     */
    public Message2 newMessage(UInt16 cmd) {
        Message2 message = new Message2();
        message.flags = PacketFlags.BASE;
        message.type = PushFlags.DEFAULT;
        message.version = protocolVersion;
        message.command = cmd;
        message.session = ConnectionManager.getSession();
        message.sequenceId = UInt32.of(CoreUtils.nextSequence().toInt());
        message.uid = uid;
        message.subCommand = MessageCenter.DEFAULT;
        return message;
    }

    /**
     * buildBody puts gid and clientId into the caller's own JSONObject when a gid is set, so this
     * call changes the argument.
     */
    public void sendRequest(UInt16 cmd, @NonNull JSONObject json, @NonNull Callback2 cb) {
        String body = buildBody(json);
        Message2 message = newMessage(cmd);
        message.decodedBody = body;
        writeMessage(message, cb);
    }

    /**
     * Code -1 means there is no active channel and is reported synchronously on the calling
     * thread. Code -2 means the write threw or completed unsuccessfully; the unsuccessful case and
     * success are reported from the write future's listener.
     */
    public void writeMessage(@NonNull Message2 message, @NonNull Callback2 cb2) {
        ChannelHandlerContext ctx = getChannel();
        if (ctx == null || !CoreUtils.isChannelActive(ctx)) {
            cb2.onFailure(-1, new InkeConnException("connect is not alive"));
            return;
        }

        try {
            ctx.writeAndFlush(message).addListener(future -> {
                if (future.isSuccess()) {
                    cb2.onSuccess();
                } else {
                    cb2.onFailure(-2, future.cause());
                }
            });
        } catch (Exception e) {
            cb2.onFailure(-2, e);
        }
    }

    /**
     * Wraps the business JSON: for uid 7, gid "g1" and json {"a":1} it returns
     * {"uid":7,"bus_buf":{"a":1,"gid":"g1","clientId":...}}. With an empty gid the json goes in
     * unchanged; with a null json, org.json's put removes the key and leaves only uid.
     */
    public String buildBody(JSONObject json) {
        try {
            if (json != null && !TextUtils.isEmpty(gid)) {
                json.put("gid", gid);
                json.put("clientId", CoreUtils.clientIdFor(uid.value));
            }
            JSONObject result = new JSONObject();
            result.put("uid", uid.value);
            result.put("bus_buf", json);
            return result.toString();
        } catch (JSONException e) {
            //impossible
            throw new RuntimeException("impossible", e);
        }
    }

    /**
     * Same envelope as buildBody but for an array, with no gid or clientId added.
     */
    public String buildArrayBody(JSONArray json) {
        try {
            JSONObject result = new JSONObject();
            result.put("uid", uid.value);
            result.put("bus_buf", json);
            return result.toString();
        } catch (JSONException e) {
            //impossible
            throw new RuntimeException("impossible", e);
        }
    }

    /**
     * Subclasses supply the server address here; this class itself never calls it.
     */
    public abstract ConnSocketAddress fetchAddress();

    /**
     * Result of writeMessage: onSuccess, or onFailure with the -1 or -2 code.
     */
    public interface Callback2 {
        void onSuccess();

        void onFailure(int causeId, @Nullable Throwable cause);
    }
}
