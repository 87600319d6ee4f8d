/*
 * Immutable ip and port pair used as a connection target. isValid is the check run before a
 * connect attempt. Equality and hashing use both fields, so two instances with the same ip and
 * port count as the same address.
 */
package com.wellara.conn.core.address;

import android.text.TextUtils;

/**
 * @description: 表示一个可用的ip
 */
public class ConnSocketAddress {
    /**
     * Returns false for a null address, a null or empty ip, or a port of zero or below; it does
     * not check the ip format or an upper port bound.
     */
    public static boolean isValid(ConnSocketAddress address) {
        return address != null && !TextUtils.isEmpty(address.ip) && address.port > 0;
    }

    public final String ip;
    public final int port;

    public ConnSocketAddress(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    /**
     * 基于ip和端口号相等判断是否相等（当作是同一个）
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ConnSocketAddress that = (ConnSocketAddress) o;

        if (port != that.port) return false;
        return ip != null ? ip.equals(that.ip) : that.ip == null;

    }

    @Override
    public int hashCode() {
        int result = ip != null ? ip.hashCode() : 0;
        result = 31 * result + port;
        return result;
    }

    @Override
    public String toString() {
        return "ConnSocketAddress{" +
                "ip='" + ip + '\'' +
                ", port=" + port +
                '}';
    }
}
