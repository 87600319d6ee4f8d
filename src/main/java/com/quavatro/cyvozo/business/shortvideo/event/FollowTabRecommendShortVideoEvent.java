/*
 * Event object wrapping a list of FeedUserInfoModel entries. The constructor stores the reference
 * it is given, so the sender and the receivers share that one list.
 */
package com.quavatro.cyvozo.business.shortvideo.event;

import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;

import java.util.List;

public class FollowTabRecommendShortVideoEvent {
    public List<FeedUserInfoModel> followTabRecommendFeeds;

    public FollowTabRecommendShortVideoEvent(List<FeedUserInfoModel> followTabRecommendFeeds) {
        this.followTabRecommendFeeds = followTabRecommendFeeds;
    }
}
