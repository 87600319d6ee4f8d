/*
 * Receives presenter results for the nearby list: success and error for the first page and for
 * later pages, plus read access to the feeds currently shown.
 */
package com.quavatro.cyvozo.business.shortvideo.nearby.ui;

import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;
import com.quavatro.cyvozo.business.shortvideo.nearby.entity.ShortVideoNearbyEntity;

import java.util.List;

public interface ShortVideoNearbyCallback {
    List<FeedUserInfoModel> getFeeds();

    void onLoadError(int code, String msg);

    void onLoadMoreError(int code, String msg);

    void onLoadMoreSuccess(ShortVideoNearbyEntity shortVideoNearbyEntity);

    void onLoadSuccess(ShortVideoNearbyEntity shortVideoNearbyEntity);
}
