/*
 * Netty inbound handler that drops messages whose header msg-id was already recorded in the
 * MsgIdDeduplicator and forwards all others down the pipeline. Checking an id also records it;
 * messages without a readable id always pass and are never recorded.
 */
package com.wellara.conn.core.session.unique;

import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.wellara.conn.core.Message2;
import com.wellara.conn.core.util.LogHelper;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import org.json.JSONObject;

import java.util.Optional;

/**
 * 用于消息的去重
 */
public class UniqueInboundHandler extends SimpleChannelInboundHandler<Object> {

    private volatile MsgIdDeduplicator filter;

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, Object msg) throws Exception {
        // Every inbound object is cast to Message2, so this handler must sit after whatever
        // produces Message2 objects in the pipeline.
        handleUnique(ctx, (Message2) msg);
    }

    public UniqueInboundHandler(MsgIdDeduplicator filter) {
        this.filter = filter;
    }

    protected void handleUnique(ChannelHandlerContext ctx, Message2 protocol) {
        if (!isDuplicate(protocol)) {
            ctx.fireChannelRead(protocol);
        } else {
            LogHelper.warn("UniqueInboundHandler", "" + protocol);
        }
    }

    public boolean isDuplicate(Message2 msg) {
        Optional<Long> id = extractMsgId(msg);
        // The short-circuit keeps messages without an id away from the deduplicator.
        return id.isPresent() && filter.checkAndRecord(id.get());
    }

    @VisibleForTesting
    static Optional<Long> extractMsgId(Message2 msg) {
        try {
            String p = msg.decodedHeader;
            if (TextUtils.isEmpty(p)) {
                return Optional.empty();
            }
            JSONObject json = new JSONObject(p);
            if (!json.has("msg-id")) {
                return Optional.empty();
            } else {
                return Optional.of(json.getLong("msg-id"));
            }
        } catch (Exception e) {
            LogHelper.error("UniqueInboundHandler", "获取 msgId failed", e);
            return Optional.empty();
        }
    }
}
