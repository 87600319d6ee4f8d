package com.quavatro.cyvozo.business.shortvideo.player.view;

import android.view.View;

import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;

/**
 * The player page as ShortVideoPlayerPresenter2 drives it: the page's views for the feed shown,
 * the cover of it and its neighbours, and the player's progress (prepare, first frame, ready).
 */
public interface PlayerCallback {

    /** The page's root view (its picture is what "save" keeps when there is no video frame). */
    View getView();

    /** The feed now shown: its views are filled for it. */
    void bindPage(View page, FeedUserInfoModel feed);

    void onFeedSelected();

    void onPrepareStart();

    void onRenderStart();

    void onPlayReady();

    /** Playback of the downloaded file began. */
    void onLocalPlayStart();

    void setVideoLayout(boolean rotated, int rotation, int videoWidth, int videoHeight);

    /** View.VISIBLE / View.GONE of the "is live now" mark. */
    void setLiveIconVisibility(int visibility);

    /** The cover of the page at position. */
    void setCover(int position, String coverUrl);

    void setVisibility(int visibility);

    void showCover();

    void updateCover();
}
