/*
 * Sends a heartbeat down the channel on a timer while the channel is active, and the subclass's
 * createMessage builds each message. The first heartbeat goes out 5 seconds after channelActive,
 * then one every periodInSeconds. channelInactive cancels the pending timer, while stop also sets
 * closed so that no later activation starts a new chain. Inbound ProtocolMessages pass through
 * unchanged via send.
 */
package com.quavatro.cyvozo.business.room.socketio.connection.core.handler.heartbeat;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import android.support.annotation.NonNull;

import com.quavatro.cyvozo.base.utils.rx.RxExecutors;
import com.quavatro.cyvozo.business.room.socketio.connection.core.handler.Stoppable;
import com.quavatro.cyvozo.business.room.socketio.connection.core.message.ProtocolMessage;
import com.quavatro.cyvozo.business.room.socketio.connection.core.primitives.SocketUid;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.functions.Action0;

/**
 * 基础心跳封装
 */
public abstract class BaseHeartbeatHandler extends SimpleChannelInboundHandler implements Stoppable {
    /**
     * Volatile because it is read and replaced both on the channel's event loop thread and on the
     * Rx computation thread.
     */
    private volatile Subscription timerSubscription;
    /**
     * Set only by stop and never reset.
     */
    private volatile boolean closed = false;
    private final SocketUid uid;
    private final int periodInSeconds;

    BaseHeartbeatHandler(@NonNull SocketUid uid, int periodInSeconds) {
        super(ProtocolMessage.class);
        this.uid = uid;
        this.periodInSeconds = periodInSeconds;
    }

    private void cancelTimer() {
        Subscription subscription = timerSubscription;

        if (subscription != null && subscription.isUnsubscribed() == false) {
            subscription.unsubscribe();
        }
    }

    @Override
    public void channelActive(final ChannelHandlerContext ctx) throws Exception {
        super.channelActive(ctx);
        if (closed == false) {
            // Cancelling first keeps a repeated channelActive from running two heartbeat chains at
            // once.
            cancelTimer();

            timerSubscription = RxExecutors.Computation.delay(new Action0() {
                @Override
                public void call() {
                    scheduleHeartbeat(ctx);
                }
            }, 5, TimeUnit.SECONDS);
        }
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, Object o) throws Exception {
        // Matched ProtocolMessages are handed on to the next inbound handler, and subclasses can
        // override send to change that.
        send(ctx, (ProtocolMessage) o);
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);
        cancelTimer();
    }

    /**
     * closed is checked on every tick, so stop() ends the chain. The next tick is scheduled only
     * after ctx.writeAndFlush returns normally; if it throws, the chain stops.
     */
    private void scheduleHeartbeat(final ChannelHandlerContext ctx) {
        if (closed == false) {
            try {
                ctx.writeAndFlush(createMessage(uid));

                timerSubscription = RxExecutors.Computation.delay(new Action0() {
                    @Override
                    public void call() {
                        scheduleHeartbeat(ctx);
                    }
                }, periodInSeconds, TimeUnit.SECONDS);
            } catch (Exception e) {
                // A RejectedExecutionException cancels the stored subscription, and any other
                // exception is only printed.
                if (e instanceof RejectedExecutionException) {
                    cancelTimer();
                } else {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
    }

    protected void send(ChannelHandlerContext ctx, ProtocolMessage message) {
        ctx.fireChannelRead(message);
    }

    @Override
    public void stop() {
        // closed is set before cancelling, so a tick that reaches its closed check afterwards
        // sends nothing.
        closed = true;
        cancelTimer();
    }

    protected abstract ProtocolMessage createMessage(SocketUid uid);
}
