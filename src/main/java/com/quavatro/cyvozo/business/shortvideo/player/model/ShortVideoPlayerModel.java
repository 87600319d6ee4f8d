/*
 * Contract the player uses to read feeds and keep per-video play state; BaseShortVideoPlayerModel
 * and its subclasses implement it, and ShortVideoPlayerModelFactory builds them.
 */
package com.quavatro.cyvozo.business.shortvideo.player.model;

import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;
import com.quavatro.cyvozo.business.shortvideo.livenet.LiveNowPublishModel;

import java.util.List;

public interface ShortVideoPlayerModel {
    
    /**
     * In the list models shown, getFeedAt also makes the feed at that index current, while
     * getFeedAtPosition only reads.
     */
    FeedUserInfoModel getFeedAt(int i);

    FeedUserInfoModel getFeedAtPosition(int i);

    FeedUserInfoModel getCurrentFeed();
    List<FeedUserInfoModel> getFeeds();

    String getTypeName();

    void setTuyaName(String name);

    void setVideoName(String name);

    void sendViewCount();

    void setVideoPath(String path);

    void setLiveNowPublish(LiveNowPublishModel model);

    LiveNowPublishModel getLiveNowPublish();

    void setVideoPlaying(boolean isPlaying);

    boolean isVideoPlaying();

    boolean isDownloadComplete();

    void setDownloadComplete(boolean isDownloadComplete);

    boolean isDownloadClicked();

    void setDownloadClicked(boolean isDownloadOnClicked);

    String getVideoPath();

    /**
     * In the base implementation this resets the per-video state, and fromType 5 also marks the
     * feed as seen.
     */
    void init(int fromType);

    void setPlayState(String state);

    String getPlayState();

    /**
     * In the base implementation this returns true at most once per instance, and only while the
     * stored preference flag is still true.
     */
    boolean shouldShowPraiseTip();
}
