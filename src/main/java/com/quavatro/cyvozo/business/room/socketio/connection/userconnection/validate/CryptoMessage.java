/*
 * Holds the outer JSON shape of an encrypted request for Gson: a key, runcode and time, plus a
 * nested b object that carries an ev string. SerializedName pins each JSON key and ProguardKeep
 * marks the classes to keep.
 */
package com.quavatro.cyvozo.business.room.socketio.connection.userconnection.validate;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.base.utils.ProguardKeep;

/**
 * 加密请求的外层数据格式
 */
class CryptoMessage implements ProguardKeep {

    @SerializedName("key")
    public String key;
    @SerializedName("runcode")
    public String runcode;
    @SerializedName("time")
    public long time;

    @SerializedName("b")
    public CryptoB b;

    /**
     * Nested object serialised under "b"; it carries only the ev field.
     */
    static class CryptoB implements ProguardKeep {
        static final String EV = "c.lc";

        @SerializedName("ev")
        public String ev;

        @Override public String toString() {
            return "CryptoB{" +
                "ev='" + ev + '\'' +
                '}';
        }
    }

    /**
     * Prints every field, including key and the nested b through its own toString.
     */
    @Override public String toString() {
        return "CryptoMessage{" +
            "key='" + key + '\'' +
            ", runcode='" + runcode + '\'' +
            ", time=" + time +
            ", b=" + b +
            '}';
    }
}
