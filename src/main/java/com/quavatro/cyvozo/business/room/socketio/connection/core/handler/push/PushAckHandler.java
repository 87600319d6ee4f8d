/*
 * Handles push batches carried in CMD_SEPTENARY messages. The text is parsed as a JSON object
 * whose bus_buf array holds one push per element. Each element is passed as a string to the
 * Action1 callback, and the non-empty taskid values are collected along the way. When the incoming
 * basic code is TYPE_BASIC and at least one taskid was found, a CMD_NONARY acknowledgement built
 * by PushHelper.buildResponse, reusing the incoming seq, is written back.
 */
package com.quavatro.cyvozo.business.room.socketio.connection.core.handler.push;

import android.text.TextUtils;

import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.room.socketio.connection.core.handler.Stoppable;
import com.quavatro.cyvozo.business.room.socketio.connection.core.primitives.SocketUid;
import com.quavatro.cyvozo.business.room.socketio.connection.core.message.ProtocolConstants;
import com.quavatro.cyvozo.business.room.socketio.connection.core.message.ProtocolMessage;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import rx.functions.Action1;

/**
 * Function: 处理 ack 包, 并通知服务器回包
 */

public class PushAckHandler extends SimpleChannelInboundHandler implements Stoppable {

    private final Action1<String> pushHandler;
    private final SocketUid uid;

    public PushAckHandler(SocketUid uid, Action1<String> pushHandler) {
        super(ProtocolMessage.class);
        this.pushHandler = pushHandler;
        this.uid = uid;
    }

    @Override
    public void stop() {

    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, Object msg) throws Exception {
        handleMessage(ctx, (ProtocolMessage) msg);
    }


    /**
     * Only CMD_SEPTENARY messages with STATUS_NONE and non-empty text are parsed. Every message,
     * including those, still reaches ctx.fireChannelRead at the end.
     */
    protected void handleMessage(ChannelHandlerContext ctx, ProtocolMessage msg) throws Exception {
        if (msg.cmd.equals(ProtocolConstants.CommandCodes.CMD_SEPTENARY)) {
            if (msg.rescode.equals(ProtocolConstants.StatusCodes.STATUS_NONE)) {
                if (!TextUtils.isEmpty(msg.text)) {
                    // Only TYPE_BASIC pushes get an acknowledgement; pushes with other basic codes
                    // are still dispatched.
                    boolean needResponse = msg.basic.equals(ProtocolConstants.BasicCodes.TYPE_BASIC);
                    //处理掉保包的push消息, 并获取push需要ack的taskid个数
                    JSONArray pushMessages = PushHelper.parseBusBuffer(msg);
                    // Text that is not a JSON object with a bus_buf array gives null here, and the
                    // message is forwarded without any dispatch.
                    if (pushMessages != null) {
                        final int COUNT = pushMessages.length();
                        List<String> taskIds = new ArrayList<>(COUNT);
                        for (int i = 0; i < COUNT; i++) {
                            // getJSONObject throws JSONException for an element that is not an
                            // object, and the exception leaves handleMessage; optString returns an
                            // empty string for a missing taskid, so such an element is dispatched
                            // but not acknowledged.
                            String taskid = pushMessages.getJSONObject(i).optString("taskid");
                            if (!StringUtils.isEmpty((CharSequence) taskid)) {
                                taskIds.add(taskid);
                            }
                            // Each element is dispatched in array order, whether or not it had a
                            // taskid.
                            dispatchPush(pushMessages.getString(i));
                        }
                        if (needResponse && !taskIds.isEmpty()) {
                            sendPushResponse(ctx, msg, taskIds);
                        }
                    }
                }
            }
        }

        if (msg.cmd.equals(ProtocolConstants.CommandCodes.CMD_NONARY)) {
        }

        ctx.fireChannelRead(msg);
    }


    private void dispatchPush(String pushMsg) {
        try {
            // Callback failures are logged here so the remaining elements in the batch are still
            // dispatched.
            pushHandler.call(pushMsg);
        } catch (Exception e) {
            Logger.error("<push> 处理推送消息发生异常", e);
        }
    }

    private void sendPushResponse(ChannelHandlerContext ctx, ProtocolMessage msg, List<String> taskIds) {
        // The acknowledgement reuses the push's seq and tags each id with type "3", e.g. taskIds
        // [a, b] become two entries {type: 3, taskid: a} and {type: 3, taskid: b}.
        ProtocolMessage responseMessage = PushHelper.buildResponse(uid, msg.seq, taskIds, "3");
        ctx.writeAndFlush(responseMessage);
    }
}
