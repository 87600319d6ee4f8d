/*
 * Value type for a remote ip and port that Gson serializes under the keys "ip" and "port".
 * Equality and hashing use both fields, so instances work as set and map keys.
 */
package com.quavatro.cyvozo.business.room.socketio.connection.core.addr;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.base.utils.ProguardKeep;

/**
 * 远端地址
 */
public class RemoteSocketAddr implements ProguardKeep {
    /**
     * Shared instance with an empty ip and port 0.
     */
    public static final RemoteSocketAddr EMPTY = new RemoteSocketAddr("", 0);

    @SerializedName("ip")
    public final String ip;

    @SerializedName("port")
    public final int port;

    public RemoteSocketAddr(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RemoteSocketAddr that = (RemoteSocketAddr) o;

        // Ports must match, and the ips must both be null or be equal by String.equals.
        return port == that.port && !(ip != null ? !ip.equals(that.ip) : that.ip != null);

    }

    @Override
    public int hashCode() {
        int result = ip != null ? ip.hashCode() : 0;
        result = 31 * result + port;
        return result;
    }

    @Override
    public String toString() {
        return "RemoteHost{" +
                "ip='" + ip + '\'' +
                ", port=" + port +
                '}';
    }
}
