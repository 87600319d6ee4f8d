/*
 * Netty outbound handler that rewrites the JSON header of each outgoing Message2 before passing it
 * on: it first adds the highest id held by the MsgIdDeduplicator as max-id, then a sequence value
 * from a counter. Each step reparses the current header, so the second keeps the first's field; a
 * failing step only logs and leaves the header as it was. Other message types pass through
 * unchanged.
 */
package com.wellara.conn.core.session.unique;

import android.text.TextUtils;

import com.wellara.conn.core.Message2;
import com.wellara.conn.core.util.LogHelper;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;
import io.netty.channel.ChannelOutboundHandlerAdapter;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * 用于消息的去重
 */
public class UniqueOutboundHandler extends ChannelOutboundHandlerAdapter {

    /**
     * Static, so one sequence is shared by every instance in the process.
     */
    private static AtomicInteger counter = new AtomicInteger(0);

    private volatile MsgIdDeduplicator filter;

    public UniqueOutboundHandler(MsgIdDeduplicator filter) {
        this.filter = filter;
    }

    @Override
    public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
        if (msg instanceof Message2) {
            addMaxId((Message2) msg);
            addSequenceId((Message2) msg);
        }
        super.write(ctx, msg, promise);
    }

    public void addMaxId(Message2 msg) {
        // No max-id is added until at least one id has been recorded.
        filter.getFirstId().ifPresent(id -> {
            try {
                String p = msg.decodedHeader;
                JSONObject json;
                if (TextUtils.isEmpty(p)) {
                    json = new JSONObject();
                } else {
                    json = new JSONObject(p);
                }
                json.put("max-id", id);
                msg.decodedHeader = json.toString();
            } catch (Exception e) {
                LogHelper.error("UniqueOutboundHandler", "添加max-id发生异常", e);
            }
        });
    }

    public void addSequenceId(Message2 msg) {
        try {
            String p = msg.decodedHeader;
            JSONObject json;
            if (TextUtils.isEmpty(p)) {
                json = new JSONObject();
            } else {
                json = new JSONObject(p);
            }

            int i = counter.incrementAndGet();
            // After Integer.MAX_VALUE the increment wraps to a negative value; the counter then
            // restarts so this value becomes 1, keeping values between 1 and Integer.MAX_VALUE.
            if (i < 0) {
                counter.getAndSet(0);
                i = counter.incrementAndGet();
            }
            json.put("", i);
            msg.decodedHeader = json.toString();
        } catch (Exception e) {
            LogHelper.error("UniqueOutboundHandler", "", e);
        }

    }
}
