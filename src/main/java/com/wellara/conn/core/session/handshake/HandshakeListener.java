/*
 * Runs the key-exchange handshake and then supplies the RC4 cipher that encrypt and decrypt use.
 * sendHandshake builds a request, which also stores a new random session key, writes it, and arms
 * a timer that dispatches a TimeoutEvent. A reply with command cmd is decrypted with that session
 * key to get the RC4 key. Replies carrying RSA-expired, server-reboot or RC4-expired result codes
 * schedule another handshake through the backoff policy. Until a key arrives, encrypt and decrypt
 * pass bytes through unchanged.
 */
package com.wellara.conn.core.session.handshake;

import android.support.annotation.GuardedBy;
import android.support.annotation.Nullable;

import com.wellara.conn.ConnectionManager;
import com.wellara.conn.core.ConnListener;
import com.wellara.conn.core.ConnectionEvents;
import com.wellara.conn.core.InkeConnection;
import com.wellara.conn.core.Message2;
import com.wellara.conn.core.address.ConnSocketAddress;
import com.wellara.conn.core.crypto.Rc4Cipher;
import com.wellara.conn.core.crypto.Rc4Util;
import com.wellara.conn.core.crypto.RsaKey;
import com.wellara.conn.core.flags.MessageCenter;
import com.wellara.conn.core.timer.BackoffDelay;
import com.wellara.conn.core.timer.DelayedRunner;
import com.wellara.conn.core.timer.TimeoutEvent;
import com.wellara.conn.core.uint.UInt16;
import com.wellara.conn.core.util.CoreUtils;
import com.wellara.conn.core.util.LogHelper;

import io.netty.buffer.Unpooled;
import io.netty.buffer.ByteBuf;
import io.netty.util.ReferenceCountUtil;

import java.util.concurrent.TimeUnit;

/**
 * Perform initial connection handshake, and extract RC4 key from response
 *
 * 1. 初始连接的时候 ch 没有 RC4 key; 因此读写都是明文; 当 RC4 Key 就绪, rc4Key 不为空
 * 2. 如果服务端 reboot/RC4Key 过期/RSA公钥 过期, 重新发送握手协议
 */
public class HandshakeListener implements ConnListener {

    private final InkeConnection conn;
    private final UInt16 cmd;

    /**
     * Shared by every restartHandshake call; it is reset on each handshake reply and on onStop.
     */
    private final BackoffDelay retryPolicy = new BackoffDelay(400, 1.5f, 2000);
    /**
     * Armed by each sendHandshake using the connection write timeout in milliseconds, and
     * cancelled by a reply or by onStop.
     */
    private final DelayedRunner timeoutTimer = new DelayedRunner(ConnectionManager.getExecutor(),
            ConnectionManager.getWriteTimeout(), TimeUnit.MILLISECONDS);

    @GuardedBy("this")
    private volatile long handshakeStartMillis = CoreUtils.elapsedRealtime();

    /**
     * Overwritten by buildRequest on every send, so handshake and RSA-expired replies are
     * decrypted with the key of the most recent request.
     */
    @GuardedBy("this")
    private volatile String sessionKey = "";

    /**
     * Null until the first successful handshake reply.
     */
    @GuardedBy("this")
    private volatile Rc4Cipher rc4Cipher;

    public HandshakeListener(InkeConnection conn, UInt16 cmd) {
        this.conn = conn;
        this.cmd = cmd;
    }

    @Override
    public void onMessage(Message2 msg) {
        // A command match wins, so a handshake reply is never tested against the expiry or reboot
        // codes; messages that match no branch are ignored.
        if (msg.command.equals(cmd)) {
            onHandshakeResponse(msg);
        } else if (msg.resultCode.equals(MessageCenter.RSA_KEY_EXPIRED)) {
            refreshRsaKey(msg);
        } else if (msg.resultCode.equals(MessageCenter.SERVER_REBOOT)) {
            restartHandshake("server reboot");
        } else if (msg.resultCode.equals(MessageCenter.RC4_EXPIRED)) {
            restartHandshake("rc4 expired");
        }
    }

    private void onHandshakeResponse(Message2 msg) {
        LogHelper.info("Handshake", "handshake response: " + msg);
        // Any reply, good or bad, ends the wait, so the timeout is cancelled before the result is
        // judged.
        retryPolicy.reset();
        timeoutTimer.cancel();
        // device must check the response message to see if there is a protocol level error
        // 如果出现 error, 无条件重试
        if (CoreUtils.isMatchingType(msg)) {
            applyRc4Key(msg);
        } else {
            LogHelper.warn("Handshake", "handshake failed, retry: " + msg.resultCode);
            restartHandshake("handshake failed");
        }
        // generate a handshake result
        long cost = CoreUtils.elapsedRealtime() - handshakeStartMillis;
        // Success comes from the same type check. Cost counts from the latest sendHandshake: sent
        // at 1000 ms and answered at 1250 ms gives 250.
        conn.dispatchEvent(new HandshakeResultEvent(CoreUtils.isMatchingType(msg), msg.resultCode, cost));
    }

    private void applyRc4Key(Message2 msg) {
        // assert: resEvent == ResEvent.success
        // extract key from response payload
        byte[] decryptedBody = Rc4Util.crypt(msg.body, sessionKey);
        // The body was encrypted with the session key this client sent. The JSON must carry a key
        // field, or parse throws.
        String json = CoreUtils.decodeUtf8(decryptedBody);
        HandshakeResponse response = HandshakeResponse.parse(json);
        // use the rc4 Key received
        rc4Cipher = new Rc4Cipher(response.key);
    }

    private void refreshRsaKey(Message2 msg) {

        // The new RSA key goes to the manager before retrying, because HandshakeRequest reads the
        // manager's current key for its id.
        byte[] decryptedBody = Rc4Util.crypt(msg.body, sessionKey);
        String json = CoreUtils.decodeUtf8(decryptedBody);
        LogHelper.warn("Handshake", "rsa key 过期, new key: " + json);
        // deserialize
        RsaKey rsaKey = RsaKey.fromJson(json);
        // refresh rsa manager
        ConnectionManager.getRsaManager().update(rsaKey);
        // re-handshake with the new rsa key
        restartHandshake("rsa key expired");
    }

    private void restartHandshake(String reason) {
        LogHelper.info("Handshake", "reHandshake for reason: " + reason);
        // The send runs on the shared executor after the policy's delay instead of inline.
        retryPolicy.scheduleWithBackoff(ConnectionManager.getExecutor(), this::sendHandshake);
    }

    public void sendHandshake() {
        // refresh timer
        handshakeStartMillis = CoreUtils.elapsedRealtime();

        LogHelper.info("Handshake", "handshake");

        // 构造消息
        Message2 request = buildRequest();
        // 发送 handshake
        conn.writeMessage(request, new InkeConnection.Callback2() {
            @Override
            public void onFailure(int code, @Nullable Throwable cause) {
                LogHelper.error("Handshake", "send handshake request fail, code:" + code, cause);
            }

            @Override
            public void onSuccess() {
                LogHelper.info("Handshake", "send handshake request success");
            }
        });

        // Unless a reply cancels it first, this fires after the write timeout and dispatches a
        // TimeoutEvent with code 0 through the connection.
        timeoutTimer.schedule(() -> {
            TimeoutEvent timeoutEvent = new TimeoutEvent(
                    0,
                    timeoutTimer.getTimeoutMillis()
            );
            conn.dispatchEvent(timeoutEvent);
        });
    }

    @Override
    public void onStop() {
        timeoutTimer.cancel();
        retryPolicy.reset();
    }

    private Message2 buildRequest() {
        Message2 msg = conn.newMessage(cmd);
        HandshakeRequest request = new HandshakeRequest(conn.getUid());
        // Stored before the write so that an early reply finds the matching key.
        sessionKey = request.sessionKey;

        ByteBuf buf = Unpooled.buffer();
        try {
            request.encode(buf);
            byte[] body = new byte[buf.readableBytes()];
            buf.readBytes(body);
            // The encoded bytes are copied out of the temporary buffer, and bodyLength matches
            // them, so a 40-byte encoding gives 40.
            msg.body = body;
            msg.bodyLength = UInt16.of(body.length);
        } finally {
            buf.clear();
            ReferenceCountUtil.release(buf);
        }
        return msg;
    }

    /**
     * decrypts with the rc4 key once it is ready, else returns the data unchanged
     */
    public byte[] decrypt(byte[] rawData) {
        // Reading the volatile field once keeps the null check and the call on the same cipher if
        // a handshake replaces it meanwhile.
        Rc4Cipher rc4Manager = this.rc4Cipher;
        return  rc4Manager != null ? rc4Manager.decrypt(rawData) : rawData;
    }

    /**
     * encrypts with the rc4 key once it is ready, else returns the data unchanged
     */
    public byte[] encrypt(byte[] rawData) {
        Rc4Cipher rc4Manager = this.rc4Cipher;
        return rc4Manager != null ? rc4Manager.encrypt(rawData) : rawData;
    }

    @Override
    public void onConnectSuccess(ConnSocketAddress address, long cost) {
        ConnectionEvents.onConnectSuccess(this, address, cost);
    }

    @Override
    public void onEvent(Object event) {
        ConnectionEvents.onEventDispatch(this, event);
    }

    @Override
    public void onError(Throwable error) {
        ConnectionEvents.onErrorEvent(this, error);
    }

    @Override
    public void onConnectFailed(Throwable error, long cost) {
        ConnectionEvents.onConnectFail(this, error, cost);
    }

    @Override
    public void onConnectFinish() {
        ConnectionEvents.onConnectFinish(this);
    }

    @Override
    public void onConnectAttempt(ConnSocketAddress address, long cost) {
        ConnectionEvents.onConnectAttempt(this, address, cost);
    }

    @Override
    public void onDisconnect() {
        ConnectionEvents.onDisconnect(this);
    }

    @Override
    public void onChannelInactive() {
        ConnectionEvents.onShutdown(this);
    }
}
