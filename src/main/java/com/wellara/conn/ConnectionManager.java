/*
 * Process-wide singleton that holds the ConnectionConfig and application Context given to init. It
 * exposes them through static getters that the connection classes call. init must run first: every
 * getter goes through getConfig, which throws IllegalStateException while no config is set.
 * Optional providers are checked when they are read, so a missing one fails only at the call that
 * needs it. Connection creation is delegated to the factories stored in the config.
 */
package com.wellara.conn;

import android.content.Context;
import android.support.annotation.NonNull;

import com.wellara.conn.broadcast.BroadcastConnection;
import com.wellara.conn.broadcast.BroadcastConnectionFactory;
import com.wellara.conn.core.address.ConnSocketAddress;
import com.wellara.conn.core.crypto.RsaManager;
import com.wellara.conn.core.session.validate.ValidateRequest;
import com.wellara.conn.core.uint.UInt32;
import com.wellara.conn.core.util.CoreUtils;
import com.wellara.conn.core.util.LogHelper;
import com.wellara.conn.core.util.Logger;
import com.wellara.conn.session.ConnectionFactory;
import com.wellara.conn.session.UserConnection;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONObject;

import xin.banana.function.Codec;
import xin.banana.function.Provider;

public class ConnectionManager {

    private static final ConnectionManager INSTANCE = new ConnectionManager();
    /**
     * Created when the class loads and shared by every caller whose config has no executor of its
     * own.
     */
    private static final ScheduledExecutorService defaultExecutor = Executors.newSingleThreadScheduledExecutor();

    private ConnectionConfig config;
    private Context appContext;

    private ConnectionManager() {
    }

    public static ConnectionManager getInstance() {
        return INSTANCE;
    }

    /**
     * Validates the config before storing it. A retryCount of 0 fails checkArgument, and
     * maxQueueSize must exceed retryCount (for example, 10 with 10 fails checkState).
     */
    public void init(Context context, ConnectionConfig config) {
        CoreUtils.checkArgument(context != null);
        CoreUtils.checkArgument(config.retryCount > 0);
        CoreUtils.checkState(config.maxQueueSize > config.retryCount);
        // Only the application context is kept, so a component context passed in (for example an
        // Activity) is not held by the singleton.
        this.appContext = context.getApplicationContext();
        this.config = config;
    }

    /**
     * The thrown message states that the long connection has not been configured yet.
     */
    public static ConnectionConfig getConfig() {
        ConnectionConfig config = getInstance().config;
        if (config == null) {
            throw new IllegalStateException("还没有对长链接进行配置");
        }

        return config;
    }

    public static boolean isDebug() {
        return getConfig().debug;
    }

    @NonNull
    public static Logger getEnvironment() {
        return getConfig().environment;
    }

    @NonNull
    public static ScheduledExecutorService getExecutor() {
        ScheduledExecutorService executor = getConfig().executor;
        if (executor == null) {
            executor = defaultExecutor;
        }

        return executor;
    }

    public static int getRetryCount() {
        return getConfig().retryCount;
    }

    public static ConnSocketAddress getUaIp() {
        // The provider is called again on every call, so each lookup may return a different
        // address.
        final Provider<ConnSocketAddress> provider = getConfig().uaIpProvider;
        CoreUtils.checkArgument(provider != null, "没有配置ua ip");

        return provider.get();
    }

    public static ConnSocketAddress getSaIp(int slot) {
        final Codec<Integer, ConnSocketAddress> codec = getConfig().saIpProvider;
        CoreUtils.checkArgument(codec != null, "没有配置sa ip");

        // Maps a broadcast slot number to that slot's address; BroadcastConnection.fetchAddress
        // passes its bound slot here.
        return codec.apply(slot);
    }

    @NonNull
    public static UInt32 getSession() {
        return getConfig().session;
    }

    public static JSONObject getAtomInfo() {
        Provider<JSONObject> provider = getConfig().atomInfoProvider;
        CoreUtils.checkArgument(provider != null, "没有配置原子信息");

        return provider.get();
    }

    @NonNull
    public static RsaManager getRsaManager() {
        RsaManager rsaManager = getConfig().rsaManager;
        CoreUtils.checkArgument(rsaManager != null, "rsaManager == null");

        return rsaManager;
    }

    public static int getConnectTimeout() {
        return getConfig().connectTimeout;
    }

    public static int getReadTimeout() {
        return getConfig().readTimeout;
    }

    public static int getWriteTimeout() {
        return getConfig().writeTimeout;
    }

    public static int getPingTimeout() {
        return getConfig().pingTimeout;
    }

    public static int getReconnectTimeout() {
        return getConfig().reconnectTimeout;
    }

    public static String sign(ValidateRequest request) {
        final Codec<ValidateRequest, String> codec = getConfig().signProvider;
        CoreUtils.checkArgument(codec != null, "没有配置身份校验sign");

        return codec.apply(request);
    }

    public static int getMaxQueueSize() {
        return getConfig().maxQueueSize;
    }

    /**
     * Builds the connection through the configured factory. The default factory also attaches
     * ConnectStats.
     */
    public static UserConnection createUa2(UInt32 uid, boolean supportHandshake) {
        LogHelper.debug("ConnectionManager", "createUa() called with: uid = [" + uid + "], supportHandshake = [" + supportHandshake + "]");
        ConnectionFactory uaFactory = getConfig().connectionFactory;
        return uaFactory.create(uid, supportHandshake);
    }

    public static BroadcastConnection createSa2(UInt32 uid) {
        LogHelper.debug("ConnectionManager", "createSa() called with: uid = [" + uid + "]");
        BroadcastConnectionFactory saFactory = getConfig().broadcastConnectionFactory;
        return saFactory.create(uid);
    }

    /**
     * Throws through checkArgument until init has stored a context.
     */
    public static Context getAppContext() {
        Context context = getInstance().appContext;
        CoreUtils.checkArgument(context != null);

        return context;
    }

}
