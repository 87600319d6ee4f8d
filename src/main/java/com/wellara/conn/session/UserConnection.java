/*
 * Base for user connections. It adds heartbeat, validation, push, message-forwarding and watchdog
 * observers to every instance and keeps one MsgIdDeduplicator for the subclasses' duplicate-filter
 * handlers. Incoming messages are forwarded to UserMsgCenter, filtered by isGidMatch. It also
 * replaces the connect timeout, marks outgoing messages with the user packet flags and takes its
 * address from ConnectionManager.
 */
package com.wellara.conn.session;

import android.support.annotation.GuardedBy;
import android.text.TextUtils;

import com.wellara.conn.ConnectionManager;
import com.wellara.conn.core.ConnListener;
import com.wellara.conn.core.InkeConnection;
import com.wellara.conn.core.Message2;
import com.wellara.conn.core.address.ConnSocketAddress;
import com.wellara.conn.core.flags.HandshakeConfig;
import com.wellara.conn.core.flags.PacketFlags;
import com.wellara.conn.core.session.ConnWatchdog;
import com.wellara.conn.core.session.heartbeat.HeartbeatListener;
import com.wellara.conn.core.push.PushHandler;
import com.wellara.conn.core.session.unique.MsgIdDeduplicator;
import com.wellara.conn.core.session.validate.ValidateHandler;
import com.wellara.conn.core.uint.UInt16;
import com.wellara.conn.core.uint.UInt32;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelOption;

import org.json.JSONObject;

public abstract class UserConnection extends InkeConnection {
    /**
     * One filter per connection, handed to both duplicate handlers through getDedupFilter; it
     * outlives each pipeline, so its state carries across reconnects.
     */
    private final MsgIdDeduplicator dedupFilter = new MsgIdDeduplicator(2000);
    private final PushHandler reliableHandler = new PushHandler(this);
    @GuardedBy("this")
    private volatile boolean loginSuccess;

    public static UserConnection create(UInt32 uid, boolean shakeSupport) {
        // true selects the handshake variant, false the plain one.
        return shakeSupport ? new HandshakeUserConnection(uid) : new PlainUserConnection(uid);
    }

    protected UserConnection(UInt32 uid, UInt16 version) {
        super(uid, version);
        // Observers are added in this order, ahead of anything a subclass constructor adds.
        addObserver(new HeartbeatListener(this, ConnectionManager.getRetryCount(), HandshakeConfig.HEARTBEAT));
        addObserver(new ValidateHandler(this));
        addObserver(reliableHandler);
        addObserver(new ConnListener() {
            @Override
            public void onMessage(Message2 msg) {
                // Each message goes to UserMsgCenter with isGidMatch as the filter, so the current
                // gid is read when filtering happens.
                UserMsgCenter.getInstance().dispatchFiltered(msg, UserConnection.this::isGidMatch);
            }
        });
        addObserver(new ConnWatchdog(this));
    }

    public MsgIdDeduplicator getDedupFilter() {
        return dedupFilter;
    }

    public boolean isGidMatch(JSONObject msg) {
        String targetGid = msg.optString("gid");
        String connGid = getGid();
        // Accepts when either gid is empty or both are equal: message gid "g1" passes with
        // connection gid "" but is dropped with "g2". optString yields an empty string for a
        // missing gid, so such messages always pass.
        return TextUtils.isEmpty(targetGid) || TextUtils.isEmpty(connGid) || TextUtils.equals(targetGid, connGid);
    }

    public void setLoginSuccess(boolean success) {
        loginSuccess = success;
    }

    @Override
    protected void configureBootstrap(Bootstrap bootstrap) {
        super.configureBootstrap(bootstrap);
        // Set after super, so it replaces the base 5000 ms connect timeout.
        bootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, ConnectionManager.getConnectTimeout());
    }

    @Override
    public Message2 newMessage(UInt16 cmd) {
        Message2 message = super.newMessage(cmd);
        // Only the flags differ from the base message.
        message.flags = PacketFlags.USER;
        return message;
    }

    @Override
    public ConnSocketAddress fetchAddress() {
        return ConnectionManager.getUaIp();
    }
}
