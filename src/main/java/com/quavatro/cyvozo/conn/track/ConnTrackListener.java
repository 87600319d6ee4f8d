/*
 * Turns connection callbacks into track records that all go through TrackRateLimiter, each tagged
 * conn "ua" and with conn_state taken from the device network. Host and port come from the
 * callback when it has them, otherwise from whatever address the held connection last used. Three
 * kinds of state are shared across calls: lastError carries the latest error from onError to the
 * next break report, a cause hash drops repeated connect failures, and ConnSampler links
 * onConnectAttempt, which schedules a delayed sample, with onConnectSuccess, which cancels it.
 * Start, dispatch, attempt and disconnect callbacks are also forwarded to ConnectionEvents.
 */
package com.quavatro.cyvozo.conn.track;

import android.support.annotation.NonNull;

import bolts.CancellationTokenSource;
import bolts.Task;

import com.wellara.conn.core.ConnListener;
import com.wellara.conn.core.ConnectionEvents;
import com.wellara.conn.core.InkeConnException;
import com.wellara.conn.core.InkeConnection;
import com.wellara.conn.core.Message2;
import com.wellara.conn.core.address.ConnSocketAddress;
import com.wellara.conn.core.codec.MsgBodyDecodeHandler;
import com.wellara.conn.core.codec.MsgDecryptHandler;
import com.wellara.conn.core.session.handshake.HandshakeResultEvent;
import com.wellara.conn.core.login.LoginResultEvent;
import com.wellara.conn.core.timer.TimeoutEvent;
import com.wellara.conn.core.uint.UInt16;
import com.wellara.conn.session.ConnectionHolder;
import com.quavatro.cyvozo.base.utils.android.Networks;
import com.quavatro.cyvozo.common.collect.Optional;
import com.quavatro.cyvozo.conn.diag.NetworkDiagnostics;
import com.quavatro.cyvozo.conn.diag.TrackRateLimiter;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLinkConnBreak;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLinkUaConnSample;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLinkUaConnect;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLinkUaHandshake;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLinkUaLogin;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLinkUaParseFail;

import java.util.concurrent.atomic.AtomicBoolean;

public class ConnTrackListener implements ConnListener {

    /**
     * Written by onError and read by onChannelInactive. It is never cleared, so a break
     * reports the latest error seen, which may predate that break, or "unknown" if none was seen.
     */
    private volatile Throwable lastError;

    /**
     * Yields the current ip and port in use by ua, or an empty address if ua or its
     * {@link InkeConnection#getLastAddress() socket address} is not ready.
     *
     * @return ip and port
     */
    @NonNull
    public static ConnSocketAddress currentAddress() {
        return Optional.ofNullable(ConnectionHolder.getInstance())
                .map(InkeConnection::getLastAddress)
                .orElse(new ConnSocketAddress("", 0));
    }

    @Override
    public void onStopped() {
    }

    @Override
    public void onConnectSuccess(ConnSocketAddress addr, long cost) {
        // Sampling runs first. It cancels a pending delayed sample and reports this connect if it
        // is the first success.
        ConnSampler.sampleOnConnect(addr, cost);

        TrackLinkUaConnect t = new TrackLinkUaConnect();
        // In every record here, stat "0" marks success and "1" marks failure.
        t.stat = "0";
        t.host = addr.ip;
        t.port = portText(addr.port);
        t.cost = costText(cost);
        t.cause = "";
        t.conn_state = connState();
        t.conn = "ua";
        TrackRateLimiter.sendTrack(t);
    }

    @Override
    public void onConnectFail(Throwable cause, long cost) {
        // Failures caused by an invalid address send no record and leave lastCauseHash unchanged.
        if (!(cause instanceof InkeConnException.InvalidConnAddressException)) {
            TrackLinkUaConnect t = new TrackLinkUaConnect();
            t.stat = "1";
            // The callback gives no address, so failure records carry an empty host and port.
            t.host = "";
            t.port = "";
            t.cost = costText(cost);
            String causeDesc = causeText(cause);
            t.cause = causeDesc;
            t.conn_state = connState();
            t.conn = "ua";
            // Only a cause whose text differs from the previous one is sent. For example, failures
            // A, A, B, A send A, B, A.
            if (isNewCause(causeDesc)) {
                TrackRateLimiter.sendTrack(t);
            }
        }
    }

    private static volatile int lastCauseHash = 0;

    // false when the cause equals the one seen last, so repeated failures are reported once
    static boolean isNewCause(final String cause) {
        final int newCauseHash = cause.hashCode();
        if (newCauseHash == lastCauseHash) {
            return false;
        } else {
            lastCauseHash = newCauseHash;
            return true;
        }
    }

    @Override
    public void onChannelInactive() {
        // The address is read when the break happens, so it is the last address the held
        // connection used, or an empty ip with port 0.
        ConnSocketAddress addr = currentAddress();

        TrackLinkConnBreak t = new TrackLinkConnBreak();
        t.host = addr.ip;
        t.port = portText(addr.port);
        t.conn = "ua";
        t.cause = causeText(lastError);
        t.conn_state = connState();
        TrackRateLimiter.sendTrack(t);
    }

    @Override
    public void onError(final Throwable cause) {
        // Kept so the next onChannelInactive report can carry it, besides being logged.
        lastError = cause;
        // Besides logging the stack and network state, this starts a two-second traffic sample
        // unless one is already running.
        NetworkDiagnostics.logException("ua-exception-caught", cause);
    }

    @Override
    public void onEvent(final Object evt) {
        // Each handshake, login and decrypt failure is handled in its own branch. Only events
        // outside those three types reach the decode-failure and timeout checks below.
        if (evt instanceof HandshakeResultEvent) {
            reportHandshake((HandshakeResultEvent) evt);
        } else if (evt instanceof LoginResultEvent) {
            reportLogin((LoginResultEvent) evt);
        } else if (evt instanceof MsgDecryptHandler.DecryptFailure) {
            final MsgDecryptHandler.DecryptFailure failEvt = (MsgDecryptHandler.DecryptFailure) evt;
            reportParseFail(failEvt.message, failEvt.cause);
        } else {
            if (evt instanceof MsgBodyDecodeHandler.DecodeFailure) {
                final MsgBodyDecodeHandler.DecodeFailure failEvt = (MsgBodyDecodeHandler.DecodeFailure) evt;
                reportParseFail(failEvt.message, failEvt.cause);
            }
            if (evt instanceof TimeoutEvent) {
                // Codes other than 0 and 1 send nothing.
                final int reason = ((TimeoutEvent) evt).code;
                // 0: handshake timed out, 1: login timed out
                if (reason == 0) {
                    reportHandshakeTimeout();
                } else if (reason == 1) {
                    reportLoginTimeout();
                }
            }
        }
    }

    private void reportParseFail(Message2 msg, Throwable cause) {
        TrackLinkUaParseFail t = new TrackLinkUaParseFail();
        ConnSocketAddress addr = currentAddress();
        t.host = addr.ip;
        t.port = portText(addr.port);
        // portText only turns an int into decimal text and is reused for the header fields. A
        // command of 513 is sent as "513".
        t.cmd = portText(msg.command.toInt());
        // The sequence id is narrowed from long to int, so a value above Integer.MAX_VALUE is sent
        // as a negative number, for example 4294967295 becomes "-1".
        t.seq = portText((int) msg.sequenceId.toLong());
        t.version = portText(msg.version.toInt());
        t.rescode = portText(msg.resultCode.toInt());
        t.body_len = portText(msg.bodyLength.toInt());
        t.cause = causeText(cause);
        t.conn_state = connState();
        t.conn = "ua";
        TrackRateLimiter.sendTrack(t);
    }

    private void reportLogin(LoginResultEvent evt) {
        TrackLinkUaLogin t = new TrackLinkUaLogin();
        // The cause field always carries the result code in hex, even when the login succeeded.
        t.stat = evt.success ? "0" : "1";
        ConnSocketAddress addr = currentAddress();
        t.host = addr.ip;
        t.port = portText(addr.port);
        t.cost = costText(evt.cost);
        t.cause = resCodeText(evt.resCode);
        t.conn_state = connState();
        t.conn = "ua";
        TrackRateLimiter.sendTrack(t);
    }

    private void reportLoginTimeout() {
        TrackLinkUaLogin t = new TrackLinkUaLogin();
        t.stat = "1";
        ConnSocketAddress addr = currentAddress();
        t.host = addr.ip;
        t.port = portText(addr.port);
        // Timeout records carry a fixed cost of "10000" instead of a measured one.
        t.cost = "10000";
        t.cause = "timeout";
        t.conn_state = connState();
        t.conn = "ua";
        TrackRateLimiter.sendTrack(t);
    }

    private void reportHandshake(HandshakeResultEvent evt) {
        final TrackLinkUaHandshake t = new TrackLinkUaHandshake();
        t.stat = evt.success ? "0" : "1";
        ConnSocketAddress addrs = currentAddress();
        t.host = addrs.ip;
        t.port = portText(addrs.port);
        t.cost = costText(evt.cost);
        t.cause = resCodeText(evt.resCode);
        t.conn_state = connState();
        t.conn = "ua";
        TrackRateLimiter.sendTrack(t);
    }

    private void reportHandshakeTimeout() {
        TrackLinkUaHandshake t = new TrackLinkUaHandshake();
        t.stat = "1";
        ConnSocketAddress addr = currentAddress();
        t.host = addr.ip;
        t.port = portText(addr.port);
        t.cost = "10000";
        t.cause = "timeout";
        t.conn_state = connState();
        t.conn = "ua";
        TrackRateLimiter.sendTrack(t);
    }

    /**
     * Sends one connection sample: on the first successful connect, or 30 seconds after start
     * unless a connect succeeded before.
     */
    static class ConnSampler {

        /**
         * This single token source is cancelled on the first success and never replaced, so once
         * it is cancelled it stays cancelled for the process.
         */
        private static final CancellationTokenSource sampleSchedule = new CancellationTokenSource();

        /**
         * Set by the first successful connect, so later successes send no sample.
         */
        private static final AtomicBoolean sampleStarted = new AtomicBoolean(false);

        /**
         * Set by the first connect attempt, so at most one delayed sample is ever scheduled.
         */
        private static final AtomicBoolean sampleScheduled = new AtomicBoolean(false);

        static void scheduleSample() {
            // compareAndSet lets only one of several concurrent callers schedule the sample.
            if (!sampleScheduled.compareAndSet(false, true)) {
                return;
            }
            // If the token is cancelled before the delay ends, this continuation does not run. It
            // never sets sampleStarted, so a first success that comes after it still sends a
            // second sample.
            Task.delay(30000).continueWith(task -> {
                // Reports the address at that moment with a cost of 30000; state shows whether the
                // connection is up by then.
                sendSample(currentAddress(), 30_000);
                return null;
            }, sampleSchedule.getToken());
        }

        static void sampleOnConnect(ConnSocketAddress address, long cost) {
            // Cancelling stops a delayed sample that has not fired yet. A sample that already
            // fired is not affected.
            if (!sampleSchedule.isCancellationRequested()) {
                sampleSchedule.cancel();
            }
            // only the first successful connect is sampled
            if (sampleStarted.compareAndSet(false, true)) {
                sendSample(address, cost);
            }
        }

        static void sendSample(ConnSocketAddress addr, long cost) {
            final TrackLinkUaConnSample sample = new TrackLinkUaConnSample();
            sample.host = addr.ip;
            sample.port = portText(addr.port);
            sample.duration_ms = costText(cost);
            // Here "1" means connected, the opposite of conn_state, where "0" means the device
            // network is connected.
            sample.state = isConnected() ? "1" : "0";
            sample.conn_state = connState();
            sample.conn = "ua";
            TrackRateLimiter.sendTrack(sample);
        }

        private static boolean isConnected() {
            // With no held connection this reports not connected.
            return Optional.ofNullable(ConnectionHolder.getInstance())
                    .map(InkeConnection::isConnected)
                    .orElse(false);
        }
    }

    public static String connState() {
        // "0" when the device network is connected, "1" otherwise.
        return Networks.isConnected() ? "0" : "1";
    }

    public static String causeText(final Throwable cause) {
        // For example, an IOException with message "reset" gives "java.io.IOException-reset", and
        // a null message shows up as "-null".
        return cause == null ? "unknown" : (cause.getClass().getName() + '-' + cause.getMessage());
    }

    public static String resCodeText(final UInt16 resCode) {
        // The hex is not padded: 500 gives "0x1f4" and 0 gives "0x0".
        return "0x" + Integer.toHexString(resCode.toInt());
    }

    public static String costText(long cost) {
        return String.valueOf(cost);
    }

    public static String portText(int port) {
        return String.valueOf(port);
    }

    @Override
    public void onConnectStart() {
        // Forwarded with this listener as the source; no track record is built here.
        ConnectionEvents.onConnectStart(this);
    }

    @Override
    public void onMessageDispatch(final Message2 msg) {
        ConnectionEvents.onMessageDispatch(this, msg);
    }

    @Override
    public void onConnectAttempt(ConnSocketAddress address, long cost) {
        // The first attempt schedules the fallback sample, and later attempts find it already
        // scheduled.
        ConnSampler.scheduleSample();
        ConnectionEvents.onConnectAttempt(this, address, cost);
    }

    @Override
    public void onDisconnect() {
        ConnectionEvents.onDisconnect(this);
    }
}
