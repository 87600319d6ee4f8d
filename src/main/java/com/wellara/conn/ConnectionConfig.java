/*
 * Holds the settings for the long-connection library: a fixed session and protocol version, plus
 * mutable public fields for timeouts, limits, factories and providers. ConnectionManager.init
 * keeps this object, and every static getter there reads its fields at call time. As a result,
 * changes made to a field after init are still seen.
 */
package com.wellara.conn;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import com.wellara.conn.broadcast.BroadcastConnection;
import com.wellara.conn.broadcast.BroadcastConnectionFactory;
import com.wellara.conn.core.address.ConnSocketAddress;
import com.wellara.conn.core.crypto.RsaManager;
import com.wellara.conn.core.session.validate.ValidateRequest;
import com.wellara.conn.core.uint.UInt16;
import com.wellara.conn.core.uint.UInt32;
import com.wellara.conn.core.util.Logger;
import com.wellara.conn.extend.stats.ConnectStats;
import com.wellara.conn.session.ConnectionFactory;
import com.wellara.conn.session.UserConnection;

import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONObject;

import xin.banana.function.Codec;
import xin.banana.function.Provider;

public class ConnectionConfig {

    /**
     * Each user connection it creates gets a ConnectStats observer, labelled with the connection's
     * runtime class simple name.
     */
    private static final ConnectionFactory DEFAULT_CONNECTION_FACTORY = (uid, supportHandshake) -> {
        UserConnection connection = UserConnection.create(uid, supportHandshake);
        connection.addObserver(new ConnectStats(connection.getClass().getSimpleName()));

        return connection;
    };

    /**
     * Broadcast connections get a ConnectStats observer with a fixed label.
     */
    private static final BroadcastConnectionFactory DEFAULT_BROADCAST_FACTORY = uid -> {
        BroadcastConnection connection = new BroadcastConnection(uid);
        connection.addObserver(new ConnectStats("BroadcastConnection"));

        return connection;
    };
    @NonNull
    public final UInt32 session;
    @NonNull
    public final UInt16 protocolVersion;
    @NonNull
    public Logger environment = Logger.defaultLogger;

    public boolean debug = false;
    @NonNull
    public ConnectionFactory connectionFactory = DEFAULT_CONNECTION_FACTORY;
    @NonNull
    public BroadcastConnectionFactory broadcastConnectionFactory = DEFAULT_BROADCAST_FACTORY;
    @IntRange(from = 1)
    public int retryCount = 10;
    @IntRange(from = 1000)
    public int connectTimeout = 5000;
    @IntRange(from = 1000)
    public int readTimeout = 5000;
    @IntRange(from = 1000)
    public int writeTimeout = 5000;
    @IntRange(from = 1000)
    public int pingTimeout = 5000;
    @IntRange(from = 1000)
    public int reconnectTimeout = 5000;
    @IntRange(from = 1)
    public int maxQueueSize = 200;
    /**
     * When left null, ConnectionManager.getExecutor falls back to a shared single-thread
     * scheduler.
     */
    public ScheduledExecutorService executor;
    /**
     * The provider fields below are optional here. Their ConnectionManager getters throw through
     * checkArgument when the one they need is null.
     */
    public Provider<ConnSocketAddress> uaIpProvider;
    public Codec<Integer, ConnSocketAddress> saIpProvider;
    public Provider<JSONObject> atomInfoProvider;
    public RsaManager rsaManager;
    public Codec<ValidateRequest, String> signProvider;

    public ConnectionConfig(@NonNull UInt32 session, @NonNull UInt16 protocolVersion){
        this.session = session;
        this.protocolVersion = protocolVersion;
    }
}
