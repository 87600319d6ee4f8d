/*
 * Maintains a Netty TCP connection to hosts from UaHostStore, where a login step stores the
 * server-assigned gid and later JSON requests are stamped with that gid before they are sent. The
 * BaseConnection superclass calls getRemoteAddrs, configureBootstrap and initPipeline to dial and
 * build each channel. The pipeline times out writes and reads, encodes and decodes frames,
 * decompresses, logs in, and sends pushes to their receivers. One lazily created RequestHandler is
 * shared by the pipeline and sendMessage. The gid is volatile because the login callback writes it
 * while other threads read it.
 */
package com.quavatro.cyvozo.business.room.socketio.connection.userconnection;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.quavatro.cyvozo.business.push.InkePushReceiver;
import com.quavatro.cyvozo.business.room.socketio.connection.config.ConnTimeouts;
import com.quavatro.cyvozo.business.room.socketio.connection.config.UaHostStore;
import com.quavatro.cyvozo.business.room.socketio.connection.core.BaseConnection;
import com.quavatro.cyvozo.business.room.socketio.connection.core.BusBufJson;
import com.quavatro.cyvozo.business.room.socketio.connection.core.SocketListener;
import com.quavatro.cyvozo.business.room.socketio.connection.core.addr.RemoteSocketAddr;
import com.quavatro.cyvozo.business.room.socketio.connection.core.handler.MessageDecoder;
import com.quavatro.cyvozo.business.room.socketio.connection.core.handler.MessageEncoder;
import com.quavatro.cyvozo.business.room.socketio.connection.core.handler.heartbeat.PingHeartbeatHandler;
import com.quavatro.cyvozo.business.room.socketio.connection.core.handler.login.LoginHandler;
import com.quavatro.cyvozo.business.room.socketio.connection.core.handler.message.RequestHandler;
import com.quavatro.cyvozo.business.room.socketio.connection.core.handler.message.UnicastPushHandler;
import com.quavatro.cyvozo.business.room.socketio.connection.core.handler.message.DecompressHandler;
import com.quavatro.cyvozo.business.room.socketio.connection.core.handler.push.PushAckHandler;
import com.quavatro.cyvozo.business.room.socketio.connection.core.handler.push.SyncPushHandler;
import com.quavatro.cyvozo.business.room.socketio.connection.core.primitives.SocketUid;
import com.quavatro.cyvozo.business.room.socketio.connection.core.primitives.UInt16;
import com.quavatro.cyvozo.business.room.socketio.connection.core.utils.ByteCodec;
import com.quavatro.cyvozo.business.room.socketio.connection.core.utils.CompatUtils;
import com.quavatro.cyvozo.mechanism.http.HttpParamsManager;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.handler.timeout.ReadTimeoutHandler;
import io.netty.handler.timeout.WriteTimeoutHandler;

import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UA连接
 */
public class UserConnection extends BaseConnection {

    /**
     * 全局唯一ID
     */
    private volatile String gid;
    private RequestHandler messageSender;

    /**
     * Registers the listener and callback before binding, so both are in place whenever connection
     * events start arriving through the superclass.
     */
    UserConnection(SocketUid uid) {
        super(uid);
        addListener(new UserConnectionListener(this));
        addListener(new UserConnectionCallback(this));
        new UserConnectionBinder().bind(this);
    }

    @Override
    @NonNull protected Set<RemoteSocketAddr> getRemoteAddrs() {
        // Hosts to dial come only from UaHostStore; the superclass picks among them.
        return UaHostStore.getAddrs();
    }

    /**
     * ConnTimeouts gives seconds and Netty expects milliseconds, so a value of 15 becomes a 15000
     * ms connect timeout; keepalive and no-delay apply to every channel this bootstrap opens.
     */
    @Override protected void configureBootstrap(Bootstrap bootstrap) {
        bootstrap.option(ChannelOption.SO_KEEPALIVE, true);
        bootstrap.option(ChannelOption.TCP_NODELAY, true);
        int timeOutInSeconds = ConnTimeouts.getUaTimeout();
        bootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, (timeOutInSeconds) * 1000);
    }

    @Override protected void initPipeline(ChannelPipeline pipeline) {
        // Netty passes inbound events through handlers in the order added and outbound writes in
        // reverse, so this order matters. Inbound frames are decoded and decompressed before login
        // and push handling. Requests written by the message-sender go back out through the
        // encoder and the 5 second write timeout. The 16 second read timeout raises an error if
        // nothing is read in that time, and the last handler comes from the superclass's
        // createHandler.
        pipeline
            .addLast("write-time-out", new WriteTimeoutHandler(5, TimeUnit.SECONDS))
            .addLast("encoder", new MessageEncoder())
            .addLast("decoder", new MessageDecoder())
            .addLast("unzip", new DecompressHandler())
            //登录
            .addLast("login", new LoginHandler(buildLoginParams(), uid, loginResult -> setGid(loginResult.gid)))
            .addLast("single-push-handler",
                new UnicastPushHandler(
                    CompatUtils.wrap(UserConnectionManager::onSinglePush)
                ))
            //Request包发出器
            .addLast("message-sender", getMessageSender())
            //推送包接收器
            .addLast("push-receiver",
                new PushAckHandler(uid, CompatUtils.wrap(pushMsg -> {
                    // Push-receiver messages go to InkePushReceiver with "3"; the sync-push path
                    // below passes "4" instead.
                    InkePushReceiver.handlePush(pushMsg, "3");
                }))
            )
            //同步推送接收器
            .addLast("sync-push-handler",
                new SyncPushHandler(uid, CompatUtils.wrap(pushMsg -> {
                    InkePushReceiver.handlePush(pushMsg, "4");
                }))
            )
            //连接仍然保持活跃的心跳保证
            .addLast("heartbeat", new PingHeartbeatHandler(uid, 10))
            .addLast("read-time-out", new ReadTimeoutHandler(16, TimeUnit.SECONDS))
            .addLast("connection-state-change-aware", createHandler());
    }

    /**
     * The login handler gets the current HTTP parameters as one JSON string, built at the moment
     * the pipeline is set up.
     */
    private String buildLoginParams() {
        return HttpParamsManager.getInstance().getHttpParams().toJsonString();
    }

    /**
     * Set from the login handler's result callback, which runs on the channel's thread rather than
     * the caller's.
     */
    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getGid() {
        return gid;
    }

    /**
     * Synchronized so concurrent callers and initPipeline get the same RequestHandler; the one
     * added to the pipeline is the one sendMessage writes through.
     */
    private synchronized RequestHandler getMessageSender() {
        if (messageSender == null) {
            messageSender = new RequestHandler(uid);
        }
        return messageSender;
    }

    /**
     * When the channel is inactive this only triggers a reconnect: the data is dropped and the
     * listener is not invoked. When active, data must parse as a JSON object, or wrapWithGid
     * returns null and nothing is sent.
     */
    public void sendMessage(@NonNull UInt16 cmd, @NonNull String data, @Nullable SocketListener
        listener) {
        if(!isActive()) {
            reconnect();
        } else {
            RequestHandler messageSender = getMessageSender();
            if (messageSender != null) {
                String wrapped = wrapWithGid(data);
                if (wrapped != null) {
                    //此处传过来的data, 暂定为 json 字符串
                    messageSender.send(cmd, ByteCodec.toBytes(wrapped), listener);
                }
            }
        }
    }

    /**
     * Adds the current gid to the JSON and serialises it through BusBufJson with this uid. For
     * example {"a":1} becomes an object with a and gid. If parsing or inserting fails, it
     * re-parses without gid. If that parse also fails, for example with input "abc", it returns
     * null.
     */
    private String wrapWithGid(String data) {
        String result;
        try {
            //先注入gid再拼
            JSONObject json = new JSONObject(data);
            json.put("gid", getGid());
            result = BusBufJson.toJsonString(uid, json);
        } catch (JSONException ignored) {
            try {
                result = BusBufJson.toJsonString(uid, new JSONObject(data));
            } catch (JSONException ignored2) {
                result = null;
            }
        }
        return result;
    }

    @Override public String toString() {
        return "UserConnection{" +
            "isChannelActive=" + isActive() +
            ",gid=" + getGid() +
            ", uid=" + uid +
            ", remoteSocketAddr=" + remoteAddr +
            '}';
    }
}
