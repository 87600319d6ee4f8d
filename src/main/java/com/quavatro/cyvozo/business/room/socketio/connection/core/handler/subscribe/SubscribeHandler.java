/*
 * Subscribes the connection to a live id's topic as soon as the channel becomes active, and
 * reports the outcome of subscribe and unsubscribe requests as pipeline user events. sendAction
 * records which action was sent and when, and buildRequest fills a CMD_SENARY request whose body
 * SubscribeParams encodes. A later CMD_SENARY reply becomes SubscribeSuccessEvent or
 * SubscribeFailEvent, carrying that action and the elapsed milliseconds. Only the most recent
 * request is tracked, so every reply is paired with the last action sent. All messages continue to
 * the next handler.
 */
package com.quavatro.cyvozo.business.room.socketio.connection.core.handler.subscribe;

import android.os.SystemClock;
import android.support.annotation.NonNull;

import com.quavatro.cyvozo.base.utils.guava.Supplier2;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.room.socketio.connection.core.SeqGenerator;
import com.quavatro.cyvozo.business.room.socketio.connection.core.handler.Stoppable;
import com.quavatro.cyvozo.business.room.socketio.connection.core.message.ProtocolConstants;
import com.quavatro.cyvozo.business.room.socketio.connection.core.message.ProtocolMessage;
import com.quavatro.cyvozo.business.room.socketio.connection.core.primitives.SocketUid;
import com.quavatro.cyvozo.business.room.socketio.connection.core.primitives.UInt16;

import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.ChannelHandlerContext;

public class SubscribeHandler extends SimpleChannelInboundHandler<Object> implements Stoppable {

    /**
     * Starting value of currentAction: a reply that arrives before any request is reported with
     * action 0 and a cost counted from 0, which equals the time since boot.
     */
    private static final UInt16 ACTION_NONE = UInt16.valueOf(0);
    /**
     * Written by SubscribeParams.encode as the first two bytes of the request body.
     */
    public static final UInt16 ACTION_SUBSCRIBE = UInt16.valueOf(0x0100);
    public static final UInt16 ACTION_UNSUBSCRIBE = UInt16.valueOf(0x0200);

    private final SocketUid uid;
    private final Supplier2<String> liveIdSupplier;

    // 当前请求的行为
    private volatile UInt16 currentAction = ACTION_NONE;
    /**
     * Holds elapsedRealtime() at the last send; this field and currentAction are overwritten on
     * every request and read when the reply arrives.
     */
    private volatile long subscribeStartMillis = 0;

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, Object msg) throws Exception {
        handleMessage(ctx, (ProtocolMessage) msg);
    }

    public SubscribeHandler(SocketUid uid, Supplier2<String> liveIdSupplier) {
        super(ProtocolMessage.class);
        this.uid = uid;
        this.liveIdSupplier = liveIdSupplier;
    }

    protected void handleMessage(ChannelHandlerContext ctx, ProtocolMessage msg) {
        if (msg.cmd.equals(ProtocolConstants.CommandCodes.CMD_SENARY)) { // subscribe response
            handleSubscribeResponse(ctx, msg);
        }
        ctx.fireChannelRead(msg);
    }

    private void handleSubscribeResponse(final ChannelHandlerContext ctx, final ProtocolMessage msg) {
        if (msg.rescode.equals(ProtocolConstants.StatusCodes.STATUS_OK)) {
            byte[] body = msg.body;
            // Parsing runs before the event fires, so a body shorter than its length prefixes
            // throws here and no success event is sent.
            SubscribeResponse.parse(body);
            // Cost example: a request sent at 5000 ms and answered at 5230 ms gives 230.
            ctx.fireUserEventTriggered(new SubscribeSuccessEvent(currentAction, elapsedRealtime() - subscribeStartMillis));
        } else {
            Logger.warnRecord(true, "", new Object[]{msg});
            ctx.fireUserEventTriggered(new SubscribeFailEvent(currentAction, elapsedRealtime() - subscribeStartMillis));
        }
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        super.channelActive(ctx);
        subscribe(ctx);
    }

    public void subscribe(final ChannelHandlerContext ctx) {
        sendAction(ctx, ACTION_SUBSCRIBE);
    }

    /**
     * The timestamp is taken before the write, so the reported cost includes the time to send.
     */
    private void sendAction(final ChannelHandlerContext ctx, final UInt16 action) {
        currentAction = action;
        subscribeStartMillis = elapsedRealtime();
        ctx.writeAndFlush(buildRequest(action));
    }

    private long elapsedRealtime() {
        // Milliseconds since boot, unaffected by wall-clock changes, so a clock adjustment cannot
        // skew reply costs.
        return SystemClock.elapsedRealtime();
    }


    @NonNull
    private ProtocolMessage buildRequest(final UInt16 action) {
        ProtocolMessage msg = new ProtocolMessage();
        msg.basic = ProtocolConstants.BasicCodes.TYPE_NONE;
        msg.version = ProtocolConstants.VersionCodes.VERSION_SECOND;
        msg.cmd = ProtocolConstants.CommandCodes.CMD_SENARY;
        msg.rescode = ProtocolConstants.StatusCodes.STATUS_NONE;
        msg.uid = uid;
        msg.seq = SeqGenerator.nextSeq();
        // The supplier is asked on every request, so each subscribe or unsubscribe uses the live
        // id that is current when it is sent.
        SubscribeParams subscribeParams = SubscribeParams.create(liveIdSupplier.get());
        msg.body = SubscribeParams.encode(action, subscribeParams);
        return msg;
    }

    /**
     * Its reply goes through the same success and fail events, carrying ACTION_UNSUBSCRIBE.
     */
    public void unsubscribe(final ChannelHandlerContext ctx) {
        sendAction(ctx, ACTION_UNSUBSCRIBE);
    }

    @Override
    public void stop() {

    }

}
