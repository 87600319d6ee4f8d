/*
 * Carries one feed entry with a type, an id and display strings. It reports its type through
 * IFeed, so it can sit in a mixed feed list beside other IFeed kinds. Equality and hashing both
 * depend only on feed_type and id.
 */
package com.quavatro.cyvozo.business.shortvideo.entity.feed;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BusinessFeed implements IFeed, Serializable {

    @SerializedName("feed_type")
    public int feed_type;

    public String tag;

    public String title;

    public String tips;

    public int uv;

    public String id;

    public String cover_url;

    public String link;

    public int getFeedType() {
        return this.feed_type;
    }

    public boolean equals(Object o) {
        boolean equal;
        if (this == o) {
            equal = true;
        } else if (o == null || getClass() != o.getClass()) {
            equal = false;
        } else {
            BusinessFeed that = (BusinessFeed) o;
            // The type is checked first. Ids then match by equals, two null ids count as equal,
            // and a null id never equals a set one.
            if (this.feed_type != that.feed_type) {
                equal = false;
            } else if (this.id != null) {
                equal = this.id.equals(that.id);
            } else if (that.id != null) {
                equal = false;
            } else {
                equal = true;
            }
        }
        return equal;
    }

    public int hashCode() {
        // Consistent with equals: id "7" with feed_type 1 hashes to 55 + 31 = 86.
        return (this.id != null ? this.id.hashCode() : 0) + (this.feed_type * 31);
    }
}
