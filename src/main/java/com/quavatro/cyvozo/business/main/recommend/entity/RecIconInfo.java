/*
 * Value object pairing an icon with its link.
 */
package com.quavatro.cyvozo.business.main.recommend.entity;

import java.io.Serializable;

public class RecIconInfo implements Serializable {
    public String icon;
    public String link;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RecIconInfo)) return false;
        RecIconInfo that = (RecIconInfo) o;
        // Equality compares icon and link, and two nulls count as equal.
        if (icon != null ? !icon.equals(that.icon) : that.icon != null) return false;
        return link != null ? link.equals(that.link) : that.link == null;
    }

    @Override
    public int hashCode() {
        // The hash is 31 * hash(icon) + hash(link), with null counting as 0, so equal objects hash
        // alike; two nulls give 0.
        int result = icon != null ? icon.hashCode() : 0;
        result = 31 * result + (link != null ? link.hashCode() : 0);
        return result;
    }
}
