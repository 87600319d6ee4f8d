/*
 * Picks broadcast pushes out of the inbound ProtocolMessage stream, decodes their body to text and
 * hands that text to a callback. The decoded text is also stored on the message's text field.
 * Every message goes on to the next handler, whether or not it was decoded. A decoding failure is
 * logged and reported as a SaMsgParseFailEvent, and the callback is not called.
 */
package com.quavatro.cyvozo.business.room.socketio.connection.core.handler.sa;

import android.util.Log;

import com.quavatro.cyvozo.base.utils.bytes.ByteUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.room.socketio.connection.core.handler.Stoppable;
import com.quavatro.cyvozo.business.room.socketio.connection.core.message.ProtocolConstants;
import com.quavatro.cyvozo.business.room.socketio.connection.core.message.ProtocolMessage;
import com.quavatro.cyvozo.business.room.socketio.connection.core.utils.ByteCodec;

import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.ChannelHandlerContext;

import rx.functions.Action1;

public class BroadcastPushHandler extends SimpleChannelInboundHandler<Object> implements Stoppable {

    private final Action1<String> broadcastPushHandler;

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, Object msg) throws Exception {
        handleBroadcast(ctx, (ProtocolMessage) msg);
    }

    public BroadcastPushHandler(Action1<String> broadcastPushHandler) {
        super(ProtocolMessage.class);
        this.broadcastPushHandler = broadcastPushHandler;
    }

    /**
     * Only CMD_DUODENARY messages are decoded; message stays null after any decoding exception, so
     * the callback runs only for text that decoded successfully.
     */
    protected void handleBroadcast(io.netty.channel.ChannelHandlerContext channelHandlerContext, ProtocolMessage protocolMessage) throws Exception {
        if (protocolMessage.cmd.equals(ProtocolConstants.CommandCodes.CMD_DUODENARY)) {
            String message = null;
            try {
                byte[] body = ByteUtils.toBytes(protocolMessage.body);
                message = ByteCodec.decode(body);
                protocolMessage.text = message;
            } catch (Exception e) {
                Logger.infoRecord(true, "", new Object[]{protocolMessage, Log.getStackTraceString(e)});
                channelHandlerContext.fireUserEventTriggered(new SaMsgParseFailEvent(protocolMessage, e));
            }
            if (message != null) {
                broadcastPushHandler.call(message);
            }
        }
        // Runs for all commands, so later handlers still see broadcasts along with the decoded
        // text set on them.
        channelHandlerContext.fireChannelRead(protocolMessage);
    }


    @Override
    public void stop() {

    }
}
