package com.quavatro.cyvozo.business.room.socketio.connection.core.utils;

import android.support.annotation.Nullable;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;

/**
 * Checks and clean-up of the room connection's channels.
 */
public final class ChannelUtils {

    private ChannelUtils() {
    }

    public static boolean isActive(@Nullable ChannelHandlerContext ctx) {
        return ctx != null && ctx.channel() != null && ctx.channel().isActive();
    }

    public static boolean isConnected(@Nullable ChannelHandlerContext ctx) {
        return isActive(ctx);
    }

    /**
     * Closes the channel if it is still open.
     */
    public static void release(@Nullable Channel channel) {
        if (channel != null && channel.isOpen()) {
            channel.close();
        }
    }
}
