/*
 * Long connection for one broadcast slot. Each slot uses its own connection, bound to a live id
 * and a slot number before it connects. The constructor attaches heartbeat, subscription, message
 * dispatch, watchdog and reconnect observers. subscribe sends the subscription at once when the
 * channel is up; otherwise it waits for the next channel activation. After a lost channel comes
 * back, ReconnectListener switches the topic back to the bound live id. Inbound and outbound
 * pipelines share one message-id deduplicator per slot, kept in a static map. A new connection on
 * the same slot therefore reuses that slot's deduplicator.
 */
package com.wellara.conn.broadcast;

import android.support.annotation.GuardedBy;
import android.text.TextUtils;
import android.util.SparseArray;

import com.wellara.conn.ConnectionManager;
import com.wellara.conn.core.ConnListener;
import com.wellara.conn.core.ConnectionEvents;
import com.wellara.conn.core.InkeConnection;
import com.wellara.conn.core.Message2;
import com.wellara.conn.core.address.ConnSocketAddress;
import com.wellara.conn.core.codec.MsgBodyDecodeHandler;
import com.wellara.conn.core.flags.HandshakeConfig;
import com.wellara.conn.core.flags.PacketFlags;
import com.wellara.conn.core.flags.ProtocolVersions;
import com.wellara.conn.core.session.ConnWatchdog;
import com.wellara.conn.core.session.heartbeat.HeartbeatListener;
import com.wellara.conn.core.subscribe.SubscribeHandler;
import com.wellara.conn.core.subscribe.SubscribeResultEvent;
import com.wellara.conn.core.session.unique.MsgIdDeduplicator;
import com.wellara.conn.core.session.unique.UniqueInboundHandler;
import com.wellara.conn.core.session.unique.UniqueOutboundHandler;
import com.wellara.conn.core.uint.UInt16;
import com.wellara.conn.core.uint.UInt32;
import com.wellara.conn.core.util.LogHelper;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广播队列长链接, 每个广播队列独立使用单独的长链接
 */

public class BroadcastConnection extends InkeConnection {
    /**
     * Keyed by slot and shared by all instances. It is accessed only inside getSlotUnique, which
     * is static synchronized and so holds the class lock.
     */
    @GuardedBy("this")
    private static SparseArray<MsgIdDeduplicator> slotConnections = new SparseArray<>();
    /**
     * Uses the identity hash so log lines from different instances can be told apart.
     */
    private final String tag = "BroadcastConnection@0x" + Integer.toHexString(System.identityHashCode(this));
    private final SubscribeHandler subscriber = new SubscribeHandler(this);
    /**
     * 广播队列id
     */
    private volatile int slot = -1;
    private volatile String liveid;
    /**
     * One-shot observer that subscribe adds when the channel is not yet up. It subscribes on the
     * first channel activation and then removes itself. It also removes itself on shutdown so it
     * never fires on a dead connection.
     */
    private final ConnListener listener = new ConnListener() {
        @Override
        public void onShutdown() {
            removeObserver(this);
        }

        @Override
        public void onChannelActive() {
            LogHelper.info(tag, "1. channel active, start subscribe");
            subscriber.subscribe(liveid);

            removeObserver(this);
        }

        @Override
        public void onConnectStart() {
            ConnectionEvents.onConnectStart(this);
        }

        @Override
        public void onConnectSuccess(ConnSocketAddress connectAddress, long duration) {
            ConnectionEvents.onConnectSuccess(this, connectAddress, duration);
        }

        @Override
        public void onMessageDispatch(Message2 message2) {
            ConnectionEvents.onMessageDispatch(this, message2);
        }

        @Override
        public void onEventDispatch(Object o) {
            ConnectionEvents.onEventDispatch(this, o);
        }

        @Override
        public void onErrorEvent(Throwable cause) {
            ConnectionEvents.onErrorEvent(this, cause);
        }

        @Override
        public void onConnectFail(Throwable cause, long duration) {
            ConnectionEvents.onConnectFail(this, cause, duration);
        }

        @Override
        public void onConnectFinish() {
            ConnectionEvents.onConnectFinish(this);
        }

        @Override
        public void onConnectAttempt(ConnSocketAddress connectAddress, long duration) {
            ConnectionEvents.onConnectAttempt(this, connectAddress, duration);
        }
    };

    /**
     * ConnectionManager.getRetryCount throws here unless ConnectionManager.init has already run.
     */
    public BroadcastConnection(UInt32 uid) {
        super(uid, ProtocolVersions.BROADCAST);

        addObserver(new HeartbeatListener(this, ConnectionManager.getRetryCount(), HandshakeConfig.HEARTBEAT));
        addObserver(this.subscriber);
        addObserver(new ConnListener() {
            @Override
            public void onMessageDispatch(Message2 message2) {
                // Every inbound message is forwarded to the MessageDispatcher singleton.
                MessageDispatcher.getInstance().dispatch(message2);
            }

            @Override
            public void onConnectStart() {
                ConnectionEvents.onConnectStart(this);
            }

            @Override
            public void onConnectSuccess(ConnSocketAddress connectAddress, long duration) {
                ConnectionEvents.onConnectSuccess(this, connectAddress, duration);
            }

            @Override
            public void onEventDispatch(Object o) {
                ConnectionEvents.onEventDispatch(this, o);
            }

            @Override
            public void onErrorEvent(Throwable cause) {
                ConnectionEvents.onErrorEvent(this, cause);
            }

            @Override
            public void onConnectFail(Throwable cause, long duration) {
                ConnectionEvents.onConnectFail(this, cause, duration);
            }

            @Override
            public void onConnectFinish() {
                ConnectionEvents.onConnectFinish(this);
            }

            @Override
            public void onConnectAttempt(ConnSocketAddress connectAddress, long duration) {
                ConnectionEvents.onConnectAttempt(this, connectAddress, duration);
            }

            @Override
            public void onDisconnect() {
                ConnectionEvents.onDisconnect(this);
            }

            @Override
            public void onShutdown() {
                ConnectionEvents.onShutdown(this);
            }
        });
        addObserver(new ConnWatchdog(this));
        addObserver(new ReconnectListener());
    }

    /**
     * Reads the current slot, so the pipeline must be built after bind. connect enforces that
     * order.
     */
    public MsgIdDeduplicator createBackoffPolicy() {
        return getSlotUnique(this.slot);
    }

    /**
     * Builds a subscribe message for the current live id through the subscriber. It does not send
     * it.
     */
    public Message2 closeChannel() {
        return this.subscriber.createSubscribeMessage(liveid);
    }

    @Override
    protected void onEvent(Object evt) {
        super.onEvent(evt);

        if (evt instanceof SubscribeResultEvent) {
            SubscribeResultEvent event = (SubscribeResultEvent) evt;
            // Only subscribe and switch results are logged; other subscribe actions and failures
            // pass silently.
            boolean supportedEvent = event.action == SubscribeHandler.ACTION_SUBSCRIBE ||
                    event.action == SubscribeHandler.ACTION_SWITCH;
            if (event.success && supportedEvent) {
                LogHelper.info(tag, "2. subscribe success, prepared for business. Oh Ye!");
            }
        }
    }

    /**
     * Returns the bound slot; BroadcastConnectionManager compares it to decide whether a new
     * connection is needed.
     */
    public int createWatchHandler() {
        return this.slot;
    }

    public String getLiveId() {
        return liveid;
    }

    /**
     * 绑定连接的广播对象id 和订阅通道id
     *
     * @param liveId 广播对象ID
     * @param slot   订阅id
     */
    public void bind(String liveId, int slot) {
        // Stores values without validation; connect performs the check.
        this.liveid = liveId;
        this.slot = slot;
    }

    @Override
    public void connect(String reason) {
        if (TextUtils.isEmpty(this.liveid) || this.slot < 0) {
            throw new IllegalStateException("还没有设置liveId 和 slot");
        }

        super.connect(reason);
    }

    public void subscribe() {
        // The ConnEvent is dispatched before the connection state is checked, whichever branch
        // runs.
        dispatchEvent(ConnEvent.create());

        if (isConnected()) {
            LogHelper.info(tag, "1. channel active, start subscribe");
            this.subscriber.subscribe(liveid);
        } else {
            addObserver(listener);
        }
    }

    public void unsubscribe() {
        dispatchEvent(ConnStateEvent.create());
        // Removing the pending one-shot listener stops a subscribe queued before the channel came
        // up from firing later.
        removeObserver(listener);

        if (isConnected()) {
            subscriber.unsubscribe(liveid);
        }
    }

    public void sendSubscribe(Callback2 callback) {
        // Sends a LIVE_REQUEST command whose decoded header is a JSON object with the bound live
        // id. With Android's org.json, a null liveid removes the key and the header becomes {}.
        Message2 message = newMessage(HandshakeConfig.LIVE_REQUEST);

        JSONObject object = new JSONObject();
        try {
            object.put("liveid", liveid);
        } catch (JSONException e) {
            // put with a constant key and a String value raises no JSONException, so this branch
            // is treated as unreachable.
            throw new RuntimeException("impossible", e);
        }
        message.decodedHeader = object.toString();

        writeMessage(message, callback);
    }

    @Override
    public ConnSocketAddress fetchAddress() {
        // Each connect attempt looks up the address for the bound slot through the configured
        // saIpProvider.
        return ConnectionManager.getSaIp(this.slot);
    }

    @Override
    protected void configureBootstrap(Bootstrap bootstrap) {
        super.configureBootstrap(bootstrap);
        bootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, ConnectionManager.getReadTimeout());
    }

    @Override
    protected void addDecoderHandlers(ChannelPipeline pipeline) {
        super.addDecoderHandlers(pipeline);
        // Added after the superclass decoders, so message bodies are decoded before the
        // unique-message handler sees them.
        pipeline.addLast("inke-decode-body", new MsgBodyDecodeHandler(this));
        pipeline.addLast("unique-msg", new UniqueInboundHandler(createBackoffPolicy()));
    }

    @Override
    protected void addEncoderHandlers(ChannelPipeline pipeline) {
        super.addEncoderHandlers(pipeline);
        // The outbound handler shares the same slot deduplicator as the inbound one.
        pipeline.addLast("reliable-support", new UniqueOutboundHandler(createBackoffPolicy()));
    }

    @Override
    public Message2 newMessage(UInt16 command) {
        Message2 message = super.newMessage(command);
        // Every broadcast message carries USER, replacing the flags set by the superclass.
        message.flags = PacketFlags.USER;

        return message;
    }

    /**
     * Lazily creates one deduplicator per slot with argument 2000. Nothing in this class removes
     * entries, so a slot keeps its deduplicator for the life of the class.
     */
    public static synchronized MsgIdDeduplicator getSlotUnique(int slot) {
        MsgIdDeduplicator dedup = slotConnections.get(slot);

        if (dedup == null) {
            dedup = new MsgIdDeduplicator(2000);
            slotConnections.put(slot, dedup);
        }

        return dedup;
    }

    /**
     * reconnected is set when the channel goes inactive and cleared when it is active again, so
     * switchTopic runs only on a channel that follows a lost one.
     */
    class ReconnectListener implements ConnListener {
        /**
         * Starts false, so the first activation does not switch topic; the initial subscription
         * comes from subscribe.
         */
        private volatile boolean reconnected = false;

        @Override
        public synchronized void onChannelInactive() {
            reconnected = true;
        }

        @Override
        public synchronized void onChannelActive() {
            if (reconnected) {
                LogHelper.info(tag, "reconnect success, need send Subscribe");
                subscriber.switchTopic(liveid);
            }

            reconnected = false;
        }

        @Override
        public void onConnectStart() {
            ConnectionEvents.onConnectStart(this);
        }

        @Override
        public void onConnectSuccess(ConnSocketAddress connectAddress, long duration) {
            ConnectionEvents.onConnectSuccess(this, connectAddress, duration);
        }

        @Override
        public void onMessageDispatch(Message2 message2) {
            ConnectionEvents.onMessageDispatch(this, message2);
        }

        @Override
        public void onEventDispatch(Object o) {
            ConnectionEvents.onEventDispatch(this, o);
        }

        @Override
        public void onErrorEvent(Throwable cause) {
            ConnectionEvents.onErrorEvent(this, cause);
        }

        @Override
        public void onConnectFail(Throwable cause, long duration) {
            ConnectionEvents.onConnectFail(this, cause, duration);
        }

        @Override
        public void onConnectFinish() {
            ConnectionEvents.onConnectFinish(this);
        }

        @Override
        public void onConnectAttempt(ConnSocketAddress connectAddress, long duration) {
            ConnectionEvents.onConnectAttempt(this, connectAddress, duration);
        }
    }
}
