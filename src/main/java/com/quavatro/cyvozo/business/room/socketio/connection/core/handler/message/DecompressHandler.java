/*
 * Inbound pipeline stage that turns a ProtocolMessage's compressed body into text by decompressing
 * it with ByteUtils and decoding the bytes with ByteCodec into message.text. The message is then
 * passed on whether or not this worked, so later handlers may see text that is null or left
 * unchanged.
 */
package com.quavatro.cyvozo.business.room.socketio.connection.core.handler.message;

import android.util.Log;

import com.quavatro.cyvozo.base.utils.compress.ByteUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.room.socketio.connection.core.message.ProtocolMessage;
import com.quavatro.cyvozo.business.room.socketio.connection.core.utils.ByteCodec;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

/**
 * Function: 解压消息体并转为文本
 *
 */

public class DecompressHandler extends SimpleChannelInboundHandler {

    public DecompressHandler() {
        // Passing ProtocolMessage.class makes the base class call channelRead0 only for that type;
        // other inbound objects are forwarded untouched.
        super(ProtocolMessage.class);
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, Object msg) throws Exception {
        handleMessage(ctx, (ProtocolMessage) msg);
    }


    protected void handleMessage(ChannelHandlerContext ctx, ProtocolMessage message) throws Exception {
        try{
            // Null or zero-length bodies are skipped, leaving text as it was.
            if(null != message.body && message.body.length > 0) {
                byte[] data = ByteUtils.decompress(message.body);
                message.text = ByteCodec.decode(data);
            }
        }catch (Exception e1){
            Logger.infoRecord(true,"用户连接消息解压失败，error: ", Log.getStackTraceString(e1));
        }

        ctx.fireChannelRead(message);
    }
}
