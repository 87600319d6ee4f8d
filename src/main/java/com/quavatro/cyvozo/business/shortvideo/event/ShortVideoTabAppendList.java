/*
 * Event object wrapping a list of IFeed items. The constructor keeps the passed list reference
 * itself.
 */
package com.quavatro.cyvozo.business.shortvideo.event;

import com.quavatro.cyvozo.business.shortvideo.entity.feed.IFeed;

import java.util.List;

public class ShortVideoTabAppendList {
    public List<IFeed> iFeeds;

    public ShortVideoTabAppendList(List<IFeed> iFeeds) {
        this.iFeeds = iFeeds;
    }
}
