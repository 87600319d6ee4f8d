/*
 * Read-only record of one feed in the notification list: the feed's own details and its
 * notification entries, filled by deserialization and exposed only through getters.
 */
package com.quavatro.cyvozo.business.main.notification.model;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.base.utils.ProguardKeep;

import java.util.List;

/**
 * One feed with its notifications, one entry per notify type.
 */
public class FeedDataModel implements ProguardKeep {
    private long feed_id;
    private String text;
    private int type;
    private String cover;
    /**
     * Gson reads the JSON key notify into this list, so the field can be renamed without changing
     * the mapping.
     */
    @SerializedName("notify")
    private List<FeedNotifyContentModel> notifyContentModels;

    public long getFeed_id() {
        return feed_id;
    }

    public String getText() {
        return text;
    }

    public int getType() {
        return type;
    }

    public String getCover() {
        return cover;
    }

    public List<FeedNotifyContentModel> getNotifyContentModels() {
        return notifyContentModels;
    }
}
