/*
 * Serializable line entry with address, type and content strings, each starting as an empty
 * string.
 */
package com.quavatro.cyvozo.business.room.link.entity;

import java.io.Serializable;

public class LiveLineModel implements Serializable {
    public String addr = "";
    public String type = "";
    public String content = "";

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LiveLineModel)) return false;

        LiveLineModel that = (LiveLineModel) o;

        // Equality looks only at addr, so two lines with the same address but different type or
        // content are equal; hashCode follows the same rule, which keeps hash-based collections
        // consistent.
        return addr != null ? addr.equals(that.addr) : that.addr == null;

    }

    @Override
    public int hashCode() {
        return addr != null ? addr.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "LiveLinkModel{" +
                ", addr='" + addr + '\'' +
                ", type=" + type +
                ", content='" + content + '\'' +
                '}';
    }
}
