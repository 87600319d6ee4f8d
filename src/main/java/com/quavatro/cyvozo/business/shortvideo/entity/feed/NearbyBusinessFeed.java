/*
 * Groups nearby FeedUserInfoModel entries under one IFeed entry with a title and link. Through
 * IFeed it is also Serializable.
 */
package com.quavatro.cyvozo.business.shortvideo.entity.feed;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;

import java.util.List;

public class NearbyBusinessFeed implements IFeed {

    @SerializedName("feed_type")
    public int feed_type;

    public List<FeedUserInfoModel> lbs_feeds;

    public String title;

    public int uv;

    public String link;

    @Override
    public int getFeedType() {
        return feed_type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NearbyBusinessFeed that = (NearbyBusinessFeed) o;

        // Only feed_type is compared, so two nearby feeds of the same type are equal whatever
        // their lists, titles or links.
        if (feed_type != that.feed_type) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing the type alone, so feed_type 3 gives 93.
        return feed_type * 31;
    }
}
