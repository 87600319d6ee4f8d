package com.wellara.conn.core.session.unique;

import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.wellara.conn.core.Message2;
import com.wellara.conn.core.util.LogHelper;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.av;

import org.json.JSONObject;

import xin.banana.a.d;

/**
 * 用于消息的去重
 */
public class UniqueInboundHandler extends av {

    private volatile MsgIdDeduplicator filter;

    @Override
    protected void b(ChannelHandlerContext ctx, Object msg) throws Exception {
        handleUnique(ctx, (Message2) msg);
    }

    public UniqueInboundHandler(MsgIdDeduplicator filter) {
        this.filter = filter;
    }

    protected void handleUnique(ChannelHandlerContext ctx, Message2 protocol) {
        if (!isDuplicate(protocol)) {
            ctx.d(protocol);
        } else {
            LogHelper.warn("UniqueInboundHandler", "" + protocol);
        }
    }

    public boolean isDuplicate(Message2 msg) {
        d<Long> id = extractMsgId(msg);
        return id.c() && filter.checkAndRecord(id.b());
    }

    @VisibleForTesting
    static d<Long> extractMsgId(Message2 msg) {
        try {
            String p = msg.header;
            if (TextUtils.isEmpty(p)) {
                return d.a();
            }
            JSONObject json = new JSONObject(p);
            if (!json.has("msg-id")) {
                return d.a();
            } else {
                return d.a(json.getLong("msg-id"));
            }
        } catch (Exception e) {
            LogHelper.error("UniqueInboundHandler", "获取 msgId failed", e);
            return d.a();
        }
    }
}
