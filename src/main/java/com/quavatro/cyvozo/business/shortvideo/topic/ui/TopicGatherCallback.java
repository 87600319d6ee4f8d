/*
 * Outcomes of a topic list load: the first page succeeds or fails, and a later page succeeds with
 * its has-more flag or fails.
 */
package com.quavatro.cyvozo.business.shortvideo.topic.ui;

import com.quavatro.cyvozo.business.shortvideo.topic.entity.TopicGatherEntity;

public interface TopicGatherCallback {

    void onLoadSuccess(TopicGatherEntity gatherEntity);
    void onLoadFailed(int err,String msg);

    void onMoreLoaded(TopicGatherEntity gatherEntity,boolean hasMore);
    void onMoreFailed(int err, String message);

}
