/*
 * Gson-mapped pair of a server key and its URL, with value equality over both fields.
 */
package com.quavatro.cyvozo.serviceinfo.model;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.base.utils.ProguardKeep;

import java.io.Serializable;

public class ServerUrlModel implements ProguardKeep,Serializable {
    @SerializedName("url")
    public String url = "";

    @SerializedName("key")
    public String key = "";

    @Override
    public boolean equals(Object object) {
        if (this == object)
            return true;
        if (object == null || getClass() != object.getClass())
            return false;

        ServerUrlModel that = (ServerUrlModel) object;

        // Fields are compared null-safely, so two null urls count as equal.
        if (url != null ? !url.equals(that.url) : that.url != null)
            return false;
        return !(key != null ? !key.equals(that.key) : that.key != null);

    }

    @Override
    public int hashCode() {
        // Hashes only key. This stays consistent with equals because equal objects always have
        // equal keys.
        return key != null ? key.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "ServerUrlModel{" +
                "url='" + url + '\'' +
                ", key='" + key + '\'' +
                '}';
    }
}
