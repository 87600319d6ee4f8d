/*
 * Inbound handler that passes single-target push messages to a supplied Action1 callback. A
 * message qualifies when its rescode equals STATUS_NONE and its text is non-empty. The
 * CMD_OCTONARY branch and the other branch apply the same test and differ only in the logged text.
 * Because it reads msg.text, it depends on text having been set earlier in the pipeline.
 */
package com.quavatro.cyvozo.business.room.socketio.connection.core.handler.message;

import android.text.TextUtils;
import android.util.Log;

import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.room.socketio.connection.core.handler.Stoppable;
import com.quavatro.cyvozo.business.room.socketio.connection.core.message.ProtocolConstants;
import com.quavatro.cyvozo.business.room.socketio.connection.core.message.ProtocolMessage;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import rx.functions.Action1;

/**
 * Function: 处理单推消息
 */

public class UnicastPushHandler extends SimpleChannelInboundHandler implements Stoppable {
    private final Action1<ProtocolMessage> pushHandler;

    public UnicastPushHandler(Action1<ProtocolMessage> pushHandler){
        super(ProtocolMessage.class);
        this.pushHandler = pushHandler;
    }

    @Override
    public void stop() {

    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, Object msg) throws Exception {
        handleMessage(ctx, (ProtocolMessage) msg);
    }


    protected void handleMessage(ChannelHandlerContext ctx, ProtocolMessage msg) throws Exception {

        if (msg.cmd.equals(ProtocolConstants.CommandCodes.CMD_OCTONARY)) {
            if (msg.rescode.equals(ProtocolConstants.StatusCodes.STATUS_NONE)) {
                if (!TextUtils.isEmpty(msg.text)) {
                    try{
                        // The whole ProtocolMessage is passed to the callback, not just its text.
                        pushHandler.call(msg);
                    }catch (Exception e){
                        Logger.errorRecord(true, "<ua> 处理单推消息发生异常", Log.getStackTraceString(e));
                    }

                }
            }
        }else {
            if (msg.rescode.equals(ProtocolConstants.StatusCodes.STATUS_NONE)) {
                if (!TextUtils.isEmpty(msg.text)) {
                    try{
                        pushHandler.call(msg);
                    }catch (Exception e){
                        Logger.errorRecord(true, "<ua> ----处理单推消息发生异常---", Log.getStackTraceString(e));
                    }

                }
            }
        }

        // Forwarded whether or not it was dispatched, so later handlers see push messages too.
        ctx.fireChannelRead(msg);
    }
}
