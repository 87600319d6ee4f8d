/*
 * Handles sync pushes carried in CMD_DENARY messages with STATUS_NONE and non-empty text. Each
 * element of the bus_buf array is passed as a string to the Action1 callback, and the taskid of
 * each element whose needack flag is true is collected. If any ids were collected, one CMD_NONARY
 * acknowledgement with type "4" and a freshly generated seq is written back. Unlike
 * PushAckHandler, the choice to acknowledge rests on each element's needack flag and not on the
 * message's basic code.
 */
package com.quavatro.cyvozo.business.room.socketio.connection.core.handler.push;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.room.socketio.connection.core.SeqGenerator;
import com.quavatro.cyvozo.business.room.socketio.connection.core.handler.Stoppable;
import com.quavatro.cyvozo.business.room.socketio.connection.core.primitives.SocketUid;
import com.quavatro.cyvozo.business.room.socketio.connection.core.message.ProtocolConstants;
import com.quavatro.cyvozo.business.room.socketio.connection.core.message.ProtocolMessage;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

/**
 * Function: 处理同步推送消息
 *
 */

public class SyncPushHandler extends SimpleChannelInboundHandler implements Stoppable {

    private final Action1<String> pushHandler;
    private final SocketUid userId;

    public SyncPushHandler(SocketUid uid, Action1<String> pushHandler) {
        super(ProtocolMessage.class);
        this.userId = uid;
        this.pushHandler = pushHandler;
    }

    @Override
    public void stop() {

    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, Object msg) throws Exception {
        handleMessage(ctx, (ProtocolMessage) msg);
    }


    protected void handleMessage(ChannelHandlerContext ctx, ProtocolMessage msg){

        if (msg.cmd.equals(ProtocolConstants.CommandCodes.CMD_DENARY)) {
            if (msg.rescode.equals(ProtocolConstants.StatusCodes.STATUS_NONE)) {
                if (!TextUtils.isEmpty(msg.text)) {
                    JSONArray pushMessages = PushHelper.parseBusBuffer(msg);
                    if(pushMessages != null) {
                        try {
                            final int count = pushMessages.length();
                            List<String> taskIds = new ArrayList<>(count);
                            for (int ix = 0; ix < count; ix++) {
                                JSONObject pushMessage = pushMessages.getJSONObject(ix);
                                String taskid = pushMessage.optString("taskid");
                                // optBoolean gives false when needack is absent, so such elements
                                // are not acknowledged; a needack element without a taskid adds an
                                // empty string.
                                boolean needack = pushMessage.optBoolean("needack");
                                if(needack) {
                                    taskIds.add(taskid);
                                }

                                // Dispatch happens for each element, whether or not it needs an
                                // ack.
                                dispatchPush(pushMessages.getString(ix));
                            }

                            if(!taskIds.isEmpty()) {
                                sendPushResponse(ctx, taskIds);
                            }

                        } catch (JSONException e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                }
            }
        }

        ctx.fireChannelRead(msg);
    }

    private void sendPushResponse(ChannelHandlerContext ctx, List<String> taskIds) {
        //同步push需要发送的回包消息
        ProtocolMessage responseMessage = PushHelper.buildResponse(userId, SeqGenerator.nextSeq(), taskIds, "4");
        ctx.writeAndFlush(responseMessage);
    }

    private void dispatchPush(String pushMsg) {
        try {
            pushHandler.call(pushMsg);
        } catch (Exception e) {
            // Callback exceptions are logged so later elements in the batch are still dispatched.
            Logger.errorRecord(true, "<push> 分发sync push信息过程中发生异常", e);
        }
    }
}
