/*
 * A BaseConnection for broadcast pushes, bound to one host slot and to the live room it currently
 * subscribes to. The constructor attaches listeners that reconnect a dead link, log events and
 * report tracking data. The Netty pipeline decodes messages, keeps a heartbeat and a read timeout,
 * subscribes with the current liveId and hands each push to BroadcastManager.dispatchMessage.
 * BroadcastManager creates the connection and calls setLiveId, resubscribe and closeChannel;
 * subscribe and unsubscribe only take effect while the channel is active.
 */
package com.quavatro.cyvozo.business.room.socketio.connection.broadcast;

import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;

import com.quavatro.cyvozo.base.utils.HashUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.room.socketio.connection.config.ConnTimeouts;
import com.quavatro.cyvozo.business.room.socketio.connection.config.SlotHostStore;
import com.quavatro.cyvozo.business.room.socketio.connection.core.BaseConnection;
import com.quavatro.cyvozo.business.room.socketio.connection.core.addr.RemoteSocketAddr;
import com.quavatro.cyvozo.business.room.socketio.connection.core.handler.MessageDecoder;
import com.quavatro.cyvozo.business.room.socketio.connection.core.handler.MessageEncoder;
import com.quavatro.cyvozo.business.room.socketio.connection.core.handler.heartbeat.AuthHeartbeatHandler;
import com.quavatro.cyvozo.business.room.socketio.connection.core.handler.sa.BroadcastPushHandler;
import com.quavatro.cyvozo.business.room.socketio.connection.core.handler.subscribe.SubscribeHandler;
import com.quavatro.cyvozo.business.room.socketio.connection.core.primitives.SocketUid;
import com.quavatro.cyvozo.business.room.socketio.connection.core.utils.Observables;
import com.quavatro.cyvozo.common.functional.Optional;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.handler.timeout.ReadTimeoutHandler;
import io.netty.handler.timeout.WriteTimeoutHandler;

import java.util.Set;
import java.util.concurrent.TimeUnit;

import rx.functions.Func1;

public class BroadcastConnection extends BaseConnection {
    /**
     * Fixed for the life of the connection; BroadcastManager replaces the whole connection when
     * the slot changes instead of changing this field.
     */
    public final int slot;
    /**
     * Volatile because the subscribe handler reads it through a supplier on the Netty side, while
     * BroadcastManager writes it under this object's lock.
     */
    public volatile String liveId;

    BroadcastConnection(int uid, int slot) {
        super(SocketUid.of(uid));
        this.slot = slot;

        addListener(new DeadLinkDetector(this));
        addListener(new BroadcastLogListener(this));
        new BroadcastTracker().register(this);
    }

    synchronized void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    /**
     * Both branches end in doConnect. A changed liveId is stored first so the supplier given to
     * SubscribeHandler yields the new room; the same liveId just sends the subscribe again.
     */
    synchronized void resubscribe(String liveId) {
        if (HashUtils.isEqual(liveId, this.liveId)) {
            doConnect();
        } else {
            this.liveId = liveId;
            doConnect();
        }
    }

    @NonNull
    @Override
    protected Set<RemoteSocketAddr> getRemoteAddrs() {
        // Candidate hosts come from the store for this slot, so two connections with the same slot
        // target the same set of hosts.
        return SlotHostStore.getSlotAddrs(slot);
    }

    @Override
    protected void configureBootstrap(io.netty.bootstrap.Bootstrap bootstrap) {
        bootstrap.option(ChannelOption.SO_KEEPALIVE, true);
        bootstrap.option(ChannelOption.TCP_NODELAY, true);
        int timeOutInSeconds = ConnTimeouts.getSaTimeout();
        // The timeout is configured in seconds but Netty expects milliseconds, so a value of 5
        // becomes 5000.
        bootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, timeOutInSeconds * 1000);
    }

    @CallSuper
    @Override
    protected void initPipeline(ChannelPipeline pipeline) {
        // Order matters: Netty runs inbound handlers first to last and outbound handlers last to
        // first, so the codec sits ahead of the handlers that read and write messages. The read
        // timeout raises ReadTimeoutException after 16 seconds with nothing read. The write
        // timeout does the same for a write stuck beyond 5 seconds. DeadLinkDetector treats both
        // exceptions as a possible timeout when they reach onChannelError.
        pipeline
                .addLast("write-timeout", new WriteTimeoutHandler(5, TimeUnit.SECONDS))
                .addLast("decoder", new MessageDecoder())
                .addLast("encoder", new MessageEncoder())
                .addLast("subscribe-handler", new SubscribeHandler(uid, () -> liveId))
                .addLast("broadcast-receiver", new BroadcastPushHandler(Observables.wrap(BroadcastManager::dispatchMessage)))
                .addLast("heartbeat", new AuthHeartbeatHandler(uid, 10))
                .addLast("dead-link-check", new ReadTimeoutHandler(16, TimeUnit.SECONDS))
                .addLast("connection-state-change-aware", createHandler());
    }

    /**
     * Returns the SubscribeHandler stored under its pipeline name in the current context, or empty
     * when there is no context yet. The cast relies on that name still mapping to a
     * SubscribeHandler.
     */
    private synchronized Optional<SubscribeHandler> notifyConnected() {
        return Optional.ofNullable(getContext())
                .map((Func1<ChannelHandlerContext, ChannelPipeline>) ChannelHandlerContext::pipeline)
                .map(pipeline -> (SubscribeHandler) pipeline
                        .get("subscribe-handler"));
    }

    /**
     * Serves both the first subscribe and resubscribe. With an inactive channel nothing is sent
     * and only a warning is logged.
     */
    public void doConnect() {
        if (!isActive()) {
            Logger.warn("channelInActive 不能订阅");
        } else {
            ChannelHandlerContext channelHandlerContext = getContext();
            notifyConnected().ifPresent(subscribeHandler -> subscribeHandler.subscribe(channelHandlerContext));
        }
    }

    /**
     * Sends an unsubscribe through the handler and leaves the link itself to BroadcastManager,
     * which closes it later.
     */
    void closeChannel() {
        if (!isActive()) {
            Logger.warn("channelInActive 不能取消订阅");
        } else {
            ChannelHandlerContext handlerContext = getContext();
            notifyConnected().ifPresent(subscribeHandler -> subscribeHandler.unsubscribe(handlerContext));
        }
    }

    @Override
    public String toString() {
        return "BroadcastConnection{" +
                "uid=" + uid +
                ", slot=" + slot +
                ", liveId=" + liveId +
                ", remoteSocketAddr=" + remoteAddr +
                '}';
    }
}
