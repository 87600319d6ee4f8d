/*
 * Maps the server's connection config (Gson field names) to plain fields: a "ua" list of
 * "host:port" strings, a "sa" list of slot numbers each with its own strings, and two connect
 * timeouts. getUaHost and getSaSlotHost both go through transIpList2RemoteSocketAddrs, which
 * parses each string with trans2RemoteSocketAddr, drops entries that fail to parse and shuffles
 * what is left.
 */
package com.quavatro.cyvozo.business.room.socketio.connection.config;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.room.socketio.connection.core.addr.RemoteSocketAddr;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConnConfig extends BaseModel implements ProguardKeep {

    @SerializedName("uaip")
    public List<String> uaip;
    @SerializedName("slot_saip")
    public List<SaHost> slot_saip;

    @SerializedName("uaconnect_timeout")
    public int uaconnect_timeout;
    @SerializedName("saconnect_timeout")
    public int saconnect_timeout;

    public static class SaHost implements ProguardKeep {
        @SerializedName("slot")
        public int slot;
        @SerializedName("ip")
        public List<String> ip;

        @Override
        public String toString() {
            return "SaHost{" +
                    "slot=" + slot +
                    ", ip=" + ip +
                    '}';
        }
    }

    /**
     * Package-private; returns an immutable empty map when slot_saip is null or empty. A slot
     * whose strings all fail to parse is left out of the map. If a slot number repeats, the later
     * entry replaces the earlier one. Example: [{slot 1, ["a:80"]}, {slot 2, ["bad"]}] gives
     * {1=[a:80]}.
     */
    Map<Integer, List<RemoteSocketAddr>> getSaSlotHost() {
        Map<Integer, List<RemoteSocketAddr>> saHostMap;

        if (CollectionUtils.isEmpty(slot_saip)) {
            // Collections.emptyMap is immutable, so callers must only read the result.
            saHostMap = Collections.emptyMap();
        } else {

            saHostMap = new HashMap<>();

            for (SaHost saHost : slot_saip) {
                List<RemoteSocketAddr> remoteSocketAddrs = transIpList2RemoteSocketAddrs(saHost.ip);
                if (!CollectionUtils.isEmpty(remoteSocketAddrs)) {
                    saHostMap.put(saHost.slot, remoteSocketAddrs);
                }
            }
        }

        return saHostMap;
    }

    public List<RemoteSocketAddr> getUaHost() {
        return transIpList2RemoteSocketAddrs(this.uaip);
    }

    /**
     * Returns an immutable empty list for null or empty input. Otherwise it returns a new list
     * that skips unparsable entries and is shuffled, so two calls on the same config can return
     * different orders.
     */
    @NonNull
    private List<RemoteSocketAddr> transIpList2RemoteSocketAddrs(List<String> ipList) {
        List<RemoteSocketAddr> remoteSocketAddrs;
        if (CollectionUtils.isEmpty(ipList)) {
            remoteSocketAddrs = Collections.emptyList();
        } else {
            remoteSocketAddrs = new ArrayList<>(ipList.size());
            for (String s : ipList) {
                RemoteSocketAddr remoteAddr = trans2RemoteSocketAddr(s);
                if (remoteAddr != null) {
                    remoteSocketAddrs.add(remoteAddr);
                }
            }

            Collections.shuffle(remoteSocketAddrs);
        }

        return remoteSocketAddrs;
    }

    // parses "host:port"; returns null when the entry is malformed
    private static RemoteSocketAddr trans2RemoteSocketAddr(String s) {
        RemoteSocketAddr remoteAddr = null;

        // Exactly two parts are needed. "a:b:c" gives three parts, and "host:" gives one because
        // split drops trailing empty strings, so both are rejected. ":80" gives an empty host,
        // which the isEmpty check rejects.
        String[] hp = s.split(":");
        if (hp.length == 2) {
            try {
                int port = Integer.parseInt(hp[1]);
                String host = hp[0];
                if (!TextUtils.isEmpty(host)) {
                    remoteAddr = new RemoteSocketAddr(host, port);
                }
            } catch (NumberFormatException e) {
                // A non-numeric port such as "h:abc" is only logged, and the method then returns
                // null, so the caller skips it.
                ThrowableExtension.printStackTrace(e);
            }
        }
        return remoteAddr;
    }

    @Override
    public String toString() {
        return "ConnectionHost{" +
                "uaip=" + uaip +
                ", slot_saip=" + slot_saip +
                ", uaconnect_timeout=" + uaconnect_timeout +
                ", saconnect_timeout=" + saconnect_timeout +
                '}';
    }
}
