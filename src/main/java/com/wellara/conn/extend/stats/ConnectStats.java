/*
 * Connection listener that logs each lifecycle event and keeps counters for connect attempts,
 * successful connects, summed connect cost and received messages. Timestamps taken at connect
 * start, connect success and channel activation let later events log elapsed times, and shutdown
 * logs the totals. Every method is synchronized, so the counters stay consistent across callback
 * threads.
 */
package com.wellara.conn.extend.stats;

import com.wellara.conn.core.ConnListener;
import com.wellara.conn.core.Message2;
import com.wellara.conn.core.address.ConnSocketAddress;
import com.wellara.conn.core.flags.MessageCenter;
import com.wellara.conn.core.util.CoreUtils;
import com.wellara.conn.core.util.LogHelper;

public class ConnectStats implements ConnListener {
    private int receiveMsgCount = 0;
    private int connectTimes = 0;
    private int successConnectTimes = 0;
    private int totalConnectCost = 0;

    private long connectedTime;
    private long channelActiveTime;
    /**
     * Starts at -1, so the first onConnectStart logs the current clock value plus one instead of a
     * real gap.
     */
    private volatile long lastConnectStartTime = -1;
    private final String tag;

    public ConnectStats(String tag) {
        this.tag = tag;
    }

    @Override
    public synchronized void onShutdown() {
        LogHelper.info(tag, "onShutdown() called");
        LogHelper.info(tag, "stat: total receiveMsgCount: " + receiveMsgCount
                + ", totalConnectTimes: " + connectTimes + ", successConnectTimes: " + successConnectTimes);
    }

    @Override
    public synchronized void onConnectStart() {
        LogHelper.info(tag, "onConnectStart() called, cost since last connect: "
                + (CoreUtils.elapsedRealtime() - lastConnectStartTime));
        // Updated after logging so the logged gap spans from the previous start to this one.
        lastConnectStartTime = CoreUtils.elapsedRealtime();

        connectTimes++;
    }

    @Override
    public synchronized void onConnectSuccess(ConnSocketAddress addr, long cost) {
        LogHelper.info(tag, "onConnectSuccess，addr: " + addr + ", cost: " + cost);
        // Baseline for the first-message latency logged in onMessage.
        connectedTime = CoreUtils.elapsedRealtime();

        successConnectTimes++;
        totalConnectCost += cost;
    }

    /**
     * Only logs; canceled connects count toward connectTimes but not successConnectTimes.
     */
    public synchronized void onConnectCanceled(ConnSocketAddress addr, long cost) {
        LogHelper.info(tag, "onConnectCanceled() called with: addr = [" + addr + "], cost = [" + cost + "]");
    }

    @Override
    public synchronized void onConnectFailed(Throwable cause, long cost) {
        LogHelper.info(tag, "onConnectFailed() called with: cause = [" + cause + "], cost = [" + cost + "]");
    }

    @Override
    public synchronized void onError(Throwable cause) {
        LogHelper.info(tag, "onExceptionCaught() called with: cause = [" + cause + "]");
    }

    @Override
    public synchronized void onChannelActive() {
        LogHelper.info(tag, "onChannelActive() called");
        channelActiveTime = CoreUtils.elapsedRealtime();
    }

    @Override
    public synchronized void onChannelInactive() {
        LogHelper.info(tag, "onChannelInActive() called");
        // receiveMsgCount here is cumulative across all channels, not per channel.
        LogHelper.info(tag, "active time: " + (CoreUtils.elapsedRealtime() - channelActiveTime)
                + ", receiveMsgCount: " + receiveMsgCount);
    }

    @Override
    public synchronized void onEvent(Object evt) {
        LogHelper.info(tag, "onUserEvent() called with: evt = [" + evt + "]");
    }

    @Override
    public synchronized void onMessage(Message2 msg) {
        receiveMsgCount += 1;
        // Only the first message ever triggers this log, since the counter is never reset between
        // connections.
        if (receiveMsgCount == 1) {
            long now = CoreUtils.elapsedRealtime();
            LogHelper.info(tag, "receive first msg, cost since connected: " + (now - connectedTime)
                    + ", cost since last active: " + (now - channelActiveTime));
        }

        // msg.resultCode must be non-null here.
        if (!msg.resultCode.equals(MessageCenter.RES_CODE_SUCCESS)) {
            // Non-success codes are only logged; the message is still counted.
            LogHelper.warn(tag, "收到resCode不成功的消息: " + msg);
        }
    }
}
