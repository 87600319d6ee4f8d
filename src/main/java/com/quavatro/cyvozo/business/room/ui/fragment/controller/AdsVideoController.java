/*
 * Plays an ad task video inside the activity's video container and sends tracking events when it
 * starts and when it closes. showTask stores the task and looks up the container if onInitView did
 * not find it. It then replaces any earlier player with a new AdsPlayerView, starts playback, and
 * sends one tracking event whose type depends on isInteractive(). runPendingActions releases the
 * player in the first child slot and hides the container. trackTaskClose reports the task last
 * given to showTask, so a task id is only filled in after showTask has run.
 */
package com.quavatro.cyvozo.business.room.ui.fragment.controller;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.room.adsvideo.entity.LiveAdsListEntity;
import com.quavatro.cyvozo.business.room.adsvideo.ui.view.AdsPlayerView;
import com.quavatro.cyvozo.business.room.ui.fragment.RoomFragment;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLiveTaskClose;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLiveTaskEnd;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLiveTaskPlay;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLiveTaskView;
import com.quavatro.cyvozo.mechanism.user.UserManager;

public class AdsVideoController extends BaseRoomModule {

    /**
     * Task last passed to showTask, read by trackTaskClose for its task id; null until showTask
     * runs and replaced by every later call.
     */
    private LiveAdsListEntity.TasksBean currentTask;

    /**
     * Looked up by id on the room activity, not on the fragment view; while it is null, both
     * onInitView and showTask try the lookup again.
     */
    @Nullable
    private LinearLayout adsContainer;

    public AdsVideoController(@NonNull RoomFragment fragment) {
        super(fragment);
    }

    @Override
    public void onInitView(View view) {
        super.onInitView(view);

        if (adsContainer == null) {
            adsContainer = (LinearLayout) getRoomActivity().findViewById(R.id.lly_video_play);
        }
    }

    /**
     * 播放广告任务视频
     */
    public void showTask(LiveAdsListEntity.TasksBean tasksBean) {
        // Stored before the container lookup, so trackTaskClose can still report this task even
        // when no container or activity is found and nothing plays.
        currentTask = tasksBean;

        if (adsContainer == null) {
            adsContainer = (LinearLayout) getRoomActivity().findViewById(R.id.lly_video_play);
        }
        if (adsContainer != null) {
            adsContainer.setVisibility(View.VISIBLE);
            // Clears any earlier player so the container holds only the new view at index 0, which
            // runPendingActions reads back by casting child 0 to AdsPlayerView.
            adsContainer.removeAllViews();

            Activity activity = getRoomActivity();
            if (activity != null) {
                final AdsPlayerView adsPlayerView = new AdsPlayerView(activity, tasksBean);
                adsContainer.addView(adsPlayerView);
                adsPlayerView.startPlayback();

                LiveModel mLiveModel = getLiveModel();
                // Non-interactive rooms send a view event carrying the current user's uid;
                // interactive rooms send a play event carrying the online user count instead.
                if (!isInteractive()) {
                    TrackLiveTaskView trackLiveTaskView = new TrackLiveTaskView();
                    if (mLiveModel != null) {
                        trackLiveTaskView.live_id = mLiveModel.id;
                    }
                    // Concatenating with an empty string turns the numeric uid into the string
                    // field, e.g. uid 1024 becomes "1024".
                    trackLiveTaskView.live_uid = "" + UserManager.getInstance().getUid();
                    if (tasksBean != null) {
                        trackLiveTaskView.task_id = tasksBean.getTask_id();
                    }
                    Trackers.sendTrackData(trackLiveTaskView);
                } else {
                    TrackLiveTaskPlay trackLiveTaskPlay = new TrackLiveTaskPlay();
                    if (mLiveModel != null) {
                        trackLiveTaskPlay.live_id = mLiveModel.id;
                    }
                    if (tasksBean != null) {
                        trackLiveTaskPlay.task_id = tasksBean.getTask_id();
                    }
                    if (mLiveModel != null) {
                        trackLiveTaskPlay.online_user = "" + mLiveModel.online_users;
                    }
                    Trackers.sendTrackData(trackLiveTaskPlay);
                }
            }
        }
    }

    public void runPendingActions() {
        if (adsContainer != null) {
            // getChildAt returns null on an empty container, so calling this before any showTask,
            // or twice in a row, skips the release and only clears and hides the container.
            AdsPlayerView adsPlayerView = (AdsPlayerView) adsContainer.getChildAt(0);

            if (adsPlayerView != null) {
                // The player is released while it is still reachable as child 0; after
                // removeAllViews below it could no longer be found here.
                adsPlayerView.releasePlayer();
            }

            adsContainer.removeAllViews();
            adsContainer.setVisibility(View.GONE);
        }
    }

    public void trackTaskClose() {
        LiveModel mLiveModel = getLiveModel();
        // Mirrors the split in showTask: the close event carries the uid and the end event does
        // not; task_id stays unset if showTask was never called.
        if (!isInteractive()) {
            TrackLiveTaskClose trackLiveTaskClose = new TrackLiveTaskClose();
            if (mLiveModel != null) {
                trackLiveTaskClose.live_id = mLiveModel.id;
            }
            trackLiveTaskClose.live_uid = "" + UserManager.getInstance().getUid();
            if (currentTask != null) {
                trackLiveTaskClose.task_id = currentTask.getTask_id();
            }
            Trackers.sendTrackData(trackLiveTaskClose);
        } else {
            TrackLiveTaskEnd trackLiveTaskEnd = new TrackLiveTaskEnd();
            if (mLiveModel != null) {
                trackLiveTaskEnd.live_id = mLiveModel.id;
            }
            if (currentTask != null) {
                trackLiveTaskEnd.task_id = currentTask.getTask_id();
            }
            Trackers.sendTrackData(trackLiveTaskEnd);
        }
    }
}
