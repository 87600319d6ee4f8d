/*
 * Warms up a live stream before the room screen opens. startPlayback drops any earlier player,
 * builds a new muted live player on the stream URL with no surface attached, starts it, and then
 * launches RoomActivity with the search and position extras. Both static fields are shared across
 * calls, so only one pre-started player is held at a time. The room side can poll
 * isFirstFrameReady and claim the running player with takePlayer, which detaches it from this
 * class so a later startPlayback will not stop it.
 */
package com.quavatro.cyvozo.business.room;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Surface;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.entity.roomparam.LiveParcelableParam;
import com.quavatro.cyvozo.business.room.ui.activity.RoomActivity;
import com.quavatro.cyvozo.business.room.ui.activity.module.backdrop.AvatarBackdropModule;
import com.quavatro.cyvozo.common.helper.StringUtils;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.intent.ActivityStarter;
import com.quavatro.meelivevideo.VideoPlayer;

public class LivePlayerLauncher {
    /**
     * Set only by the player's event listener for event 602, and reset whenever releasePlayer
     * runs.
     */
    private static boolean firstFrameReady;
    private static VideoPlayer player;

    static {
        LivePlayerLauncher.firstFrameReady = false;
    }

    public static void startPlayback(Context ctx, LiveModel live, int searchType, String searchKeyword, String from, String tab_key, String turnPos, String prePos, String videoUrl) {
        AvatarBackdropModule.prefetchAvatar(live);
        LivePlayerLauncher.releasePlayer();
        LivePlayerLauncher.player = new VideoPlayer(ResourceUtils.getContext(), 0, 1L);
        LivePlayerLauncher.player.setDisplay((Surface) null);
        // Only event 602 is acted on; every other event falls through with no effect.
        LivePlayerLauncher.player.setEventListener(VideoPlayerEvent -> {
            switch (VideoPlayerEvent) {
                case 602: {
                    LivePlayerLauncher.firstFrameReady = true;
                    break;
                }
                default:
            }
        });
        LivePlayerLauncher.player.setStreamUrl(videoUrl, true);
        LivePlayerLauncher.player.setStreamType(VideoPlayer.PlayerStreamType.PLAYER_STREAM_TYPE_LIVE);
        LivePlayerLauncher.player.setAudioMute(true);
        LivePlayerLauncher.player.start();
        // This path always passes quickOpen as true.
        LivePlayerLauncher.openRoomActivity(ctx, live, searchType, searchKeyword, from, tab_key, turnPos, prePos, true);
    }

    public static boolean isFirstFrameReady() {
        return LivePlayerLauncher.firstFrameReady;
    }

    private static void releasePlayer() {
        // The flag is cleared even when no player exists, so a stale true never carries into the
        // next startPlayback.
        LivePlayerLauncher.firstFrameReady = false;
        if (LivePlayerLauncher.player != null) {
            LivePlayerLauncher.player.setDisplay((Surface) null);
            LivePlayerLauncher.player.stop();
            LivePlayerLauncher.player.release();
            LivePlayerLauncher.player = null;
        }
    }

    /**
     * Hands over the current player and clears the field, so the caller becomes its owner and
     * releasePlayer no longer touches it; a second call returns null until startPlayback runs
     * again.
     */
    public static VideoPlayer takePlayer() {
        VideoPlayer p = LivePlayerLauncher.player;
        LivePlayerLauncher.player = null;
        return p;
    }

    private static void openRoomActivity(Context mContext, LiveModel object, int searchType, String searchKeyword, String from, String tab_key, String turnPos, String prePos, boolean quickOpen) {
        Intent intent = RoomActivity.createIntent(mContext);
        Bundle bundle = new Bundle();
        // Mutates the caller's LiveModel: from is stored as given, and logFrom takes tab_key
        // unless it is blank, e.g. tab_key "" with from "search" gives logFrom "search".
        object.from = from;
        object.logFrom = (!StringUtils.isBlank(tab_key)) ? tab_key:from;
        LiveParcelableParam mPragroupcelableParam = new LiveParcelableParam(object);
        mPragroupcelableParam.specSearchType = searchType;
        mPragroupcelableParam.specSearchKeyword = searchKeyword;
        bundle.putParcelable("live_info", mPragroupcelableParam);
        bundle.putString("pre_pos", prePos);
        bundle.putString("turn_pos", turnPos);
        bundle.putString("recommend_tab_key", tab_key);
        bundle.putBoolean("quickOpen", quickOpen);
        intent.putExtra("bundle_extra", bundle);
        // A failure to start the activity is only printed, and the player started by startPlayback
        // keeps running.
        try {
            ActivityStarter.startActivity(mContext, intent);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}
