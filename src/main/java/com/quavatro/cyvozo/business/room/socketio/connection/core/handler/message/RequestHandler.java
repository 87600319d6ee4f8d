/*
 * Matches outgoing requests with their responses by sequence number. send builds a ProtocolMessage
 * with a fresh seq from SeqGenerator, writes it through the context captured in channelActive, and
 * stores the caller's SocketListener in a static map keyed by that seq. The write future then
 * reports onSent, or on failure removes the entry and reports onError. When an inbound message
 * arrives, handleMessage removes the listener with the same seq and gives it the response before
 * forwarding the message. send only writes once channelActive has stored a context.
 */
package com.quavatro.cyvozo.business.room.socketio.connection.core.handler.message;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;

import com.quavatro.cyvozo.business.room.socketio.connection.core.SeqGenerator;
import com.quavatro.cyvozo.business.room.socketio.connection.core.SocketListener;
import com.quavatro.cyvozo.business.room.socketio.connection.core.handler.Stoppable;
import com.quavatro.cyvozo.business.room.socketio.connection.core.primitives.SocketUid;
import com.quavatro.cyvozo.business.room.socketio.connection.core.primitives.UInt16;
import com.quavatro.cyvozo.business.room.socketio.connection.core.message.ProtocolConstants;
import com.quavatro.cyvozo.business.room.socketio.connection.core.message.ProtocolMessage;
import com.quavatro.cyvozo.business.room.socketio.connection.core.utils.ChannelUtils;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.util.concurrent.Future;
import io.netty.util.concurrent.GenericFutureListener;

import java.util.Map;

/**
 * Function: 响应处理
 *
 */
@ChannelHandler.Sharable
public class RequestHandler extends SimpleChannelInboundHandler implements Stoppable {

    /**
     * Set in channelActive and read by send, possibly from other threads; volatile makes the
     * stored context visible to them.
     */
    private volatile ChannelHandlerContext channelContext;

    /**
     * Static, so every instance shares one seq-to-listener map; each access in this class is
     * synchronized on the map itself.
     */
    private static final Map<UInt16, SocketListener> sendListeners = new ArrayMap<>();
    private final SocketUid userId;


    public RequestHandler(SocketUid uid) {
        super(ProtocolMessage.class);
        this.userId = uid;
    }

    private ChannelHandlerContext context() {
        return this.channelContext;
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        super.channelActive(ctx);
        channelContext = ctx;
    }

    @Override
    public void stop() {

    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, Object msg) throws Exception {
        handleMessage(ctx, (ProtocolMessage) msg);
    }


    protected void handleMessage(ChannelHandlerContext ctx, ProtocolMessage msg) throws Exception {

        SocketListener sendListener;
        synchronized (sendListeners) {
            // Removing rather than reading means onResponse fires at most once per registered seq
            // here; a message whose seq has no entry is just forwarded.
            sendListener = sendListeners.remove(msg.seq);
        }
        if (sendListener != null) {
            sendListener.onResponse(msg);
        }

        ctx.fireChannelRead(msg);
    }


    public void send(@NonNull UInt16 cmd, @NonNull byte[] body, @Nullable SocketListener listener) {

        ChannelHandlerContext ctx = context();

        // With no active channel, the listener gets onError at once and nothing is written or
        // registered.
        if (!ChannelUtils.isActive(ctx)) {
            if (listener != null) {
                listener.onError();
            }
            return;
        }

        ProtocolMessage msg = buildMessage(cmd, body);
        ChannelFuture future = ctx.writeAndFlush(msg);

        synchronized (sendListeners) {
            // A null listener is not stored, so the write result and any response for this seq are
            // ignored.
            if (listener != null) {
                sendListeners.put(msg.seq, listener);
            }
        }

        future.addListener(new GenericFutureListener<Future<? super Void>>() {
            @Override
            public void operationComplete(Future<? super Void> future) throws Exception {
                synchronized (sendListeners) {
                    // On success the entry is only read, so it stays until the response removes
                    // it; on failure it is removed so no later response can reach it.
                    if (future.isSuccess()) {
                        SocketListener sendListener = sendListeners.get(msg.seq);
                        if (sendListener != null) {
                            sendListener.onSent();
                        }
                    } else {
                        SocketListener sendListener = sendListeners.remove(msg.seq);
                        if (sendListener != null) {
                            sendListener.onError();
                        }
                    }
                }
            }
        });
    }

    @NonNull
    private ProtocolMessage buildMessage(UInt16 cmd, byte[] body) {
        ProtocolMessage msg = new ProtocolMessage();
        msg.basic = ProtocolConstants.BasicCodes.TYPE_NONE;
        msg.rescode = ProtocolConstants.StatusCodes.STATUS_OK;
        // Each request takes a new seq, and handleMessage finds the listener by looking up the seq
        // of the incoming message.
        msg.seq = SeqGenerator.nextSeq();
        msg.uid = userId;
        msg.body = body;
        // bodyLength is derived from the array length, e.g. a 12-byte body gives UInt16 12; body
        // must not be null or this line throws.
        msg.bodyLength = UInt16.valueOf(body.length);
        msg.cmd = cmd;
        return msg;
    }
}
