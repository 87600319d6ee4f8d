package com.quavatro.cyvozo.conn;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.http.HttpRequester;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.BeanResponse;
import com.wellara.conn.ConnectionConfig;
import com.wellara.conn.ConnectionManager;
import com.wellara.conn.core.InkeConnection;
import com.wellara.conn.core.address.ConnSocketAddress;
import com.wellara.conn.core.crypto.RsaKey;
import com.wellara.conn.core.crypto.RsaManager;
import com.wellara.conn.core.flags.ProtocolVersions;
import com.wellara.conn.core.uint.UInt32;
import com.wellara.conn.session.ConnectionHolder;
import com.wellara.conn.session.UserConnection;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
 * The app's side of the long connection: sets up ConnectionManager from the connection config of
 * the back end (LINK_TIME_GETCONFIG: the user connection's "uaip", each slot's "slot_saip" and the
 * handshake's "rsa_key"), starts the user connection of a uid and sends the room's commands over
 * it.
 */
public final class ConnectionHub {
    private static final ConnectionHub INSTANCE = new ConnectionHub();

    private volatile List<ConnSocketAddress> uaAddresses = new ArrayList<>();
    private volatile JSONArray slotAddresses = new JSONArray();
    private volatile boolean configured = false;

    private ConnectionHub() {
    }

    public static ConnectionHub getInstance() {
        return INSTANCE;
    }

    /**
     * Starts the user connection of uid on the addresses known so far, then fetches the connection
     * config. Before the host table there is none: the config comes later (ConnConfigManager asks
     * for it again) and the connection's reconnects find its addresses then.
     */
    public void connect(@NonNull final Context context, final int uid) {
        configure(context, new JSONObject());
        ConnectionHolder.start(UInt32.of(uid), true);
        ReqConnConfigParam param = new ReqConnConfigParam();
        param.session = 60000;
        HttpRequester.request(param, new BeanResponse<>(JSONObject.class), null, (byte) 0)
                .subscribe(new Action1<BeanResponse<JSONObject>>() {
                    @Override
                    public void call(BeanResponse<JSONObject> response) {
                        if (!response.isSuccess()) {
                            IKLog.warn("ConnectionHub", "conn config failed: " + response.getErrorMessage());
                            return;
                        }
                        try {
                            configure(context, new JSONObject(response.getRawResult()));
                            ConnectionHolder.start(UInt32.of(uid), true);
                        } catch (Exception e) {
                            IKLog.error("ConnectionHub", "conn config invalid", e);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        IKLog.warn("ConnectionHub", "conn config failed: " + throwable);
                    }
                });
    }

    /**
     * Applies a connection config; the first one also initialises ConnectionManager.
     */
    public synchronized void configure(@NonNull Context context, @NonNull JSONObject config) {
        List<ConnSocketAddress> ua = parseAddresses(config.optJSONArray("uaip"));
        if (!ua.isEmpty()) {
            uaAddresses = ua;
        }
        JSONArray slots = config.optJSONArray("slot_saip");
        if (slots != null) {
            slotAddresses = slots;
        }
        JSONObject rsa = config.optJSONObject("rsa_key");
        if (!configured) {
            ConnectionConfig connectionConfig = new ConnectionConfig(UInt32.of(1), ProtocolVersions.WITH_HANDSHAKE);
            connectionConfig.uaIpProvider = () -> uaAddresses.isEmpty() ? null : uaAddresses.get(0);
            connectionConfig.saIpProvider = this::slotAddress;
            connectionConfig.atomInfoProvider = JSONObject::new;
            connectionConfig.rsaManager = new RsaManager(rsa != null ? RsaKey.fromJson(rsa.toString()) : new RsaKey(0, ""));
            connectionConfig.signProvider = request -> request.key + ":" + request.runCode + ":" + request.time;
            ConnectionManager.getInstance().init(context, connectionConfig);
            configured = true;
        } else if (rsa != null) {
            ConnectionManager.getRsaManager().update(RsaKey.fromJson(rsa.toString()));
        }
        // a user connection started before its addresses were known connects on them now
        UserConnection started = ConnectionHolder.getInstance();
        if (!ua.isEmpty() && started != null && !started.isConnected()) {
            started.connect("conn config");
        }
    }

    @Nullable
    private ConnSocketAddress slotAddress(int slot) {
        JSONArray slots = slotAddresses;
        for (int i = 0; i < slots.length(); i++) {
            JSONObject entry = slots.optJSONObject(i);
            if (entry != null && entry.optInt("slot", -1) == slot) {
                List<ConnSocketAddress> addresses = parseAddresses(entry.optJSONArray("ip"));
                return addresses.isEmpty() ? null : addresses.get(0);
            }
        }
        return null;
    }

    private static List<ConnSocketAddress> parseAddresses(@Nullable JSONArray list) {
        List<ConnSocketAddress> result = new ArrayList<>();
        if (list == null) {
            return result;
        }
        for (int i = 0; i < list.length(); i++) {
            String[] hostPort = list.optString(i).split(":");
            if (hostPort.length == 2) {
                try {
                    result.add(new ConnSocketAddress(hostPort[0], Integer.parseInt(hostPort[1])));
                } catch (NumberFormatException ignored) {
                    // an entry that is not host:port is skipped
                }
            }
        }
        return result;
    }

    /**
     * Sends a room command (enter room) over the user connection; without one it is dropped.
     */
    public void send(@NonNull JSONObject json) {
        UserConnection connection = ConnectionHolder.getInstance();
        if (connection == null) {
            IKLog.warn("ConnectionHub", "no user connection, drop: " + json);
            return;
        }
        connection.sendRequest(ConnCommand.ENTER_ROOM, json, new InkeConnection.Callback2() {
            @Override
            public void onSuccess() {
                IKLog.debug("ConnectionHub", "sent: " + json);
            }

            @Override
            public void onFailure(int causeId, @Nullable Throwable cause) {
                IKLog.warn("ConnectionHub", "send failed " + causeId + ": " + cause);
            }
        });
    }

    /**
     * Leaves the room on the user connection: its group id is cleared, so room messages are no
     * longer filtered for it.
     */
    public void close() {
        UserConnection connection = ConnectionHolder.getInstance();
        if (connection != null) {
            connection.setGid("");
        }
    }

    @RequestAnnotations.ApiEndpoint(urlKey = "LINK_TIME_GETCONFIG", urlBuilder = InkeDefaultURLBuilder.class)
    private static class ReqConnConfigParam extends ParamEntity {
        public int session;
    }
}
