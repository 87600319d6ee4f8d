/*
 * Holds the shared state and default behaviour of the player models that extend it: the current
 * feed, an optional feed list, and per-video flags for playing, download, play state and
 * live-publish data. init resets that per-video state each time a feed is about to play and fills
 * in a missing owner_info from the feed's own fields. Subclasses supply getFeedAt and getTypeName
 * and may override sendViewCount. The list accessors here fall back to the single current feed
 * when the list is empty.
 */
package com.quavatro.cyvozo.business.shortvideo.player.feedmodel;

import android.support.annotation.NonNull;

import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;
import com.quavatro.cyvozo.business.shortvideo.livenet.LiveNowPublishModel;
import com.quavatro.cyvozo.business.shortvideo.model.feedfilter.SeenFeedFilter;
import com.quavatro.cyvozo.business.shortvideo.player.model.ShortVideoPlayerModel;
import com.quavatro.cyvozo.business.shortvideo.ui.feed.CountFormatter;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseShortVideoPlayerModel implements ShortVideoPlayerModel {


    /**
     * Public and filled by subclass constructors; getFeeds returns this list itself when it is not
     * empty.
     */
    public List<FeedUserInfoModel> feeds = new ArrayList<>();
    public int currentPosition = 0;
    public FeedUserInfoModel feed;
    private boolean videoPlaying = false;
    private boolean downloadComplete = false;
    private boolean downloadClicked = false;
    private boolean praiseTipShown = false;
    private LiveNowPublishModel liveNowPublish;
    public boolean loaded = false;
    private long beginPlayTime;
    /**
     * Reset to "0" by init.
     */
    private String playState = "0";

    public BaseShortVideoPlayerModel(FeedUserInfoModel feed) {
        this.feed = feed;
    }


    /**
     * init stamps this with the current wall-clock time in milliseconds.
     */
    public void setWantPlayTime(long beginPlayTime) {
        this.beginPlayTime = beginPlayTime;
    }

    @Override
    public void setPlayState(String state) {
        playState = state;
    }

    @Override
    public String getPlayState() {
        return playState;
    }

    @Override
    public void init(int fromType) {
        // Type 5, the value the factory uses for HotFeedTabModel, also marks the feed as seen in
        // SeenFeedFilter.
        if (fromType == 5) {
            SeenFeedFilter.getInstance().markSeen(feed);
        }
        // The UserModel is built from uid, nickname and portrait, so PlayerOpsImpl.toggleFollow,
        // which returns early on a null owner_info, has an owner to act on.
        if (feed != null && feed.owner_info == null) {
            feed.owner_info = new UserModel(feed.uid, feed.nickname, feed.portrait);
        }
        // Clears live data, playing flag and play state so nothing from the previously played feed
        // carries over.
        liveNowPublish = null;
        setWantPlayTime(System.currentTimeMillis());
        setVideoPlaying(false);
        setPlayState("0");
    }

    @Override
    public boolean shouldShowPraiseTip() {
        // Trace: with the stored flag true, the first call writes false, commits and returns true;
        // the next call on the same instance takes the else branch and returns false; a new
        // instance reads false from preferences and also returns false.
        if (!praiseTipShown) {
            boolean firstInShortShowPraiseTip = PreferenceManager.getInstance().getBoolean("FIRST_IN_SHORT_SHOW_PRAISE_TIP", true);
            if (firstInShortShowPraiseTip) {
                PreferenceManager.getInstance().putBoolean("FIRST_IN_SHORT_SHOW_PRAISE_TIP", false);
                PreferenceManager.getInstance().commit();
                praiseTipShown = true;
            } else {
                praiseTipShown = false;
            }
        } else {
            return false;
        }
        return praiseTipShown;
    }

    private String videoPath;

    @Override
    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    /**
     * This and the two methods after it do nothing by default; only subclasses that override
     * sendViewCount report views.
     */
    @Override
    public void setTuyaName(String tuyaName) {

    }

    @Override
    public void setVideoName(String videoName) {

    }

    @Override
    public void sendViewCount() {

    }

    @Override
    public FeedUserInfoModel getFeedAtPosition(int position) {
        // Unlike the subclasses' getFeedAt, this only reads and never changes feed; for example
        // position 3 in a three-item list returns null.
        return CollectionUtils.isEmpty(feeds) || position < 0 || position >= feeds.size()
                ? null : feeds.get(position);
    }

    @Override
    public List<FeedUserInfoModel> getFeeds() {
        // The fallback is a new list holding only feed, or an empty list when feed is null, so
        // adding to it doesn't change the model.
        if (CollectionUtils.isEmpty(feeds)) {
            List<FeedUserInfoModel> list = new ArrayList<>();
            if (feed != null) list.add(feed);
            return list;
        }
        return feeds;
    }

    @Override
    public FeedUserInfoModel getCurrentFeed() {
        return feed;
    }

    @NonNull
    public static String formatTime(long t) {
        return CountFormatter.formatCompactCount(t, false);
    }

    @Override
    public boolean isVideoPlaying() {
        return videoPlaying;
    }

    @Override
    public void setVideoPlaying(boolean isPlaying) {
        this.videoPlaying = isPlaying;
    }

    @Override
    public boolean isDownloadComplete() {
        return downloadComplete;
    }

    @Override
    public void setDownloadComplete(boolean isDownloadComplete) {
        this.downloadComplete = isDownloadComplete;
    }

    @Override
    public boolean isDownloadClicked() {
        return downloadClicked;
    }

    @Override
    public void setDownloadClicked(boolean isDownLoadOnClicked) {
        this.downloadClicked = isDownLoadOnClicked;
    }

    @Override
    public void setLiveNowPublish(LiveNowPublishModel liveNowPublish) {
        this.liveNowPublish = liveNowPublish;
    }

    @Override
    public LiveNowPublishModel getLiveNowPublish() {
        return liveNowPublish;
    }
}
