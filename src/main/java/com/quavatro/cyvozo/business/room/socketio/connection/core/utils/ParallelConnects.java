/*
 * Races a connect to every remote address on one Netty bootstrap and reports one outcome for each
 * subscribe. start only builds a Result, and the connects begin when subscribe is called. Each
 * subscribe call starts a fresh set of connects with its own won flag and failure count. The
 * connect listeners can run on different event-loop threads, so those two atomics decide which
 * completion may call a callback.
 */
package com.quavatro.cyvozo.business.room.socketio.connection.core.utils;

import com.quavatro.cyvozo.business.room.socketio.connection.core.addr.RemoteSocketAddr;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import rx.functions.Action1;

/**
 * Connects to all the remote addresses at once: the first channel that connects wins and the
 * later ones are closed; when every one fails, the last failure is reported.
 */
public class ParallelConnects {
    private final Bootstrap bootstrap;
    private final List<RemoteSocketAddr> addrs;

    public ParallelConnects(Bootstrap bootstrap, List<RemoteSocketAddr> addrs) {
        this.bootstrap = bootstrap;
        this.addrs = addrs;
    }

    public Result start() {
        return new Result();
    }

    public final class Result {
        private Result() {
        }

        /**
         * Starts the connects; exactly one of the callbacks is called once.
         */
        public void subscribe(final Action1<Throwable> onError, final Action1<RemoteSocketAddr> onConnected) {
            if (addrs.isEmpty()) {
                onError.call(new IllegalStateException("no remote address"));
                return;
            }
            // won is taken by the first completion that reports, whether a success or the final
            // failure, so every later completion finds it already set.
            final AtomicBoolean won = new AtomicBoolean(false);
            final AtomicInteger failures = new AtomicInteger(0);
            for (final RemoteSocketAddr addr : addrs) {
                ChannelFuture future = bootstrap.connect(new InetSocketAddress(addr.ip, addr.port));
                future.addListener(new ChannelFutureListener() {
                    @Override
                    public void operationComplete(ChannelFuture f) {
                        if (f.isSuccess()) {
                            if (won.compareAndSet(false, true)) {
                                onConnected.call(addr);
                            } else {
                                // A channel that connects after another one has won is closed, so
                                // only the winner's channel stays open.
                                f.channel().close();
                            }
                        } else if (failures.incrementAndGet() == addrs.size() && won.compareAndSet(false, true)) {
                            // Only the failure that brings the count up to the number of addresses
                            // reports, and it passes its own cause. With three addresses where two
                            // fail and one connects, failures reaches 2 and onConnected fires
                            // instead. If all three fail, the third failure's cause is reported.
                            onError.call(f.cause());
                        }
                    }
                });
            }
        }
    }
}
