/*
 * Starts one asynchronous connection attempt through a Netty Bootstrap and reports the outcome to
 * the connection through callbacks. connect first stops the connection, then checks the network
 * and the address, then calls bootstrap.connect. Its listener measures the time since start and
 * calls onConnected, onBeforeConnect on cancel, or onConnectFailed. The latest future is kept
 * under the object lock so isConnecting and cancel can run from other threads.
 */
package com.wellara.conn.core.connect;

import android.support.annotation.GuardedBy;

import com.wellara.conn.core.InkeConnException;
import com.wellara.conn.core.InkeConnection;
import com.wellara.conn.core.address.ConnSocketAddress;
import com.wellara.conn.core.util.CoreUtils;
import com.wellara.conn.core.util.LogHelper;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelFuture;

/**
 * @description: 连接策略。包括连接/断开
 */
public class SimpleConnectStrategy implements ConnectStrategy {
    /**
     * The latest attempt's future, null until the first call that reaches bootstrap.connect.
     */
    @GuardedBy("this") private ChannelFuture connectFuture;

    @Override public void connect(final Bootstrap bootstrap, final InkeConnection conn) {
        // 调用用于测量和计算耗时
        final long start = CoreUtils.elapsedRealtime();

        // Runs before any check, so the previous connection is stopped even when this attempt
        // fails early.
        conn.onStopped();

        // net connection
        if (!CoreUtils.isNetworkConnected()) {
            LogHelper.info("SimpleConnectStrategy", "网络未连接");
            // Failures before a socket attempt report a duration of 0.
            conn.onConnectFailed(new InkeConnException("No Network"), 0);
            return;
        }

        final ConnSocketAddress addr = conn.fetchAddress();
        if (!ConnSocketAddress.isValid(addr)) {
            conn.onConnectFailed(new InkeConnException.InvalidConnAddressException("host invalid"), 0);
            return;
        }

        // The listener may fire before the future is stored below, since the connect can complete
        // on the event loop at any time.
        ChannelFuture future = bootstrap.connect(addr.ip, addr.port)
                .addListener(f -> {
                        long duration = CoreUtils.elapsedRealtime() - start;
                        if (f.isSuccess()) {
                            // 连接成功
                            conn.onConnected(addr, duration);
                        } else if (f.isCancelled()) {
                            // 连接取消
                            conn.onBeforeConnect(addr, duration);
                        } else {
                            conn.onConnectFailed(f.cause(), duration);
                        }
                });

        synchronized (this) {
            this.connectFuture = future;
        }
    }

    @Override public synchronized boolean isConnecting()    {
        // True only while a stored attempt is still pending; success, failure and cancellation all
        // count as done.
        return !(connectFuture == null || connectFuture.isDone());
    }

    @Override public synchronized void cancel() {
        CoreUtils.cancelFuture(connectFuture);
    }
}
