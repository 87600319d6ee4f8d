/*
 * Tags a feed entry with an int type, so mixed lists such as HotFeedTopResultModel's can branch on
 * getFeedType.
 */
package com.quavatro.cyvozo.business.shortvideo.entity.feed;

import java.io.Serializable;

/**
 * Broadcast Hall Hot list
 */
public interface IFeed extends Serializable {
    int TYPE_VIDEO = 0;
    int TYPE_ACTIVITY = 1;
    int TYPE_TOPIC = 2;
    int TYPE_NEARBY = 3;
    int TYPE_SPECIAL = 4;

    int getFeedType();
}
