/*
 * Shows a video ad task in the activity's lly_video_play container, reports task events to
 * Trackers, and positions that container relative to the chat area. showTask stores the task,
 * replaces the container's content with a single AdsPlayerView and starts it. hideTask and
 * onActivityResult later find that player again as child 0, so the container must hold nothing
 * else. The task saved by showTask is reused by trackTaskExit. In both places, which tracking
 * event is sent depends on isPlayingAds, the fragment's isInteractive flag.
 */
package com.quavatro.cyvozo.business.room.ui.fragment.submodule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.display.DensityUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.adsvideo.entity.LiveAdsListEntity;
import com.quavatro.cyvozo.business.room.adsvideo.ui.view.AdsPlayerView;
import com.quavatro.cyvozo.business.room.ui.fragment.RoomFragmentView;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLiveTaskClose;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLiveTaskEnd;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLiveTaskPlay;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLiveTaskView;
import com.quavatro.cyvozo.mechanism.user.UserManager;

/**
 * 视频任务
 */
public class AdsModule extends BaseFragmentModule {
    /**
     * Looked up in the activity, not in the fragment root view; it stays null if the view is
     * absent, and every method checks it before use.
     */
    @Nullable
    private LinearLayout videoContainer;
    /**
     * Last task passed to showTask; null until then, in which case trackTaskExit sends its event
     * with task_id left unset.
     */
    private LiveAdsListEntity.TasksBean task;

    public AdsModule(@NonNull RoomFragmentView fragment) {
        super(fragment);
    }

    @Override
    public void onViewCreated(View view) {
        super.onViewCreated(view);
        // The lookup runs here only once; if it finds nothing, a later showTask retries it.
        if (videoContainer == null) {
            videoContainer = (LinearLayout) getActivity().findViewById(R.id.lly_video_play);
        }
    }

    //展示广告任务
    public void showTask(LiveAdsListEntity.TasksBean tasksBean) {
        this.task = tasksBean;
        // Retries the lookup in case showTask runs before onViewCreated, or before the view
        // existed.
        if (videoContainer == null) {
            videoContainer = (LinearLayout) getActivity().findViewById(R.id.lly_video_play);
        }
        if (videoContainer != null) {
            videoContainer.setVisibility(View.VISIBLE);
            // Clearing first makes the new AdsPlayerView the only child, at index 0, which
            // hideTask and onActivityResult rely on.
            videoContainer.removeAllViews();

            Activity activity = getActivity();
            if (activity != null) {
                AdsPlayerView adsPlayerView = new AdsPlayerView(activity, tasksBean);
                videoContainer.addView(adsPlayerView);
                // Playback is started only after the player view has been attached to the
                // container.
                adsPlayerView.startPlayback();

                LiveModel mLiveModel = getLiveModel();
                // When isPlayingAds is false, a view event carrying the current user's uid is
                // sent; otherwise a play event carrying the room's online user count is sent. Both
                // leave live_id or task_id unset when the live model or task is null.
                if (!isPlayingAds()) {
                    TrackLiveTaskView trackLiveTaskView = new TrackLiveTaskView();
                    if (mLiveModel != null) {
                        trackLiveTaskView.live_id = mLiveModel.id;
                    }
                    // Concatenating with an empty string turns the uid into the String that the
                    // tracking field holds.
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


    //隐藏广告任务
    public void hideTask() {
        if (videoContainer != null) {
            // The cast relies on showTask having put an AdsPlayerView at index 0. getChildAt
            // returns null for an empty container, so calling hideTask twice only repeats the
            // removal and hiding.
            AdsPlayerView adsPlayerView = (AdsPlayerView) videoContainer.getChildAt(0);
            if (adsPlayerView != null) {
                // The player is released before removeAllViews detaches it from the container.
                adsPlayerView.releasePlayer();
            }
            videoContainer.removeAllViews();
            videoContainer.setVisibility(View.GONE);
        }
    }

    // 退出广告任务
    public void trackTaskExit() {
        // Mirrors the branch in showTask: a close event with the viewer's uid when isPlayingAds is
        // false, otherwise an end event with only the live and task ids. The task id comes from
        // the last showTask, even if hideTask has run since.
        LiveModel mLiveModel = getLiveModel();
        if (!isPlayingAds()) {
            TrackLiveTaskClose trackLiveTaskClose = new TrackLiveTaskClose();
            if (mLiveModel != null) {
                trackLiveTaskClose.live_id = mLiveModel.id;
            }
            trackLiveTaskClose.live_uid = "" + UserManager.getInstance().getUid();
            if (task != null) {
                trackLiveTaskClose.task_id = task.getTask_id();
            }
            Trackers.sendTrackData(trackLiveTaskClose);
        } else {

            TrackLiveTaskEnd trackLiveTaskEnd = new TrackLiveTaskEnd();
            if (mLiveModel != null) {
                trackLiveTaskEnd.live_id = mLiveModel.id;
            }
            if (task != null) {
                trackLiveTaskEnd.task_id = task.getTask_id();
            }
            Trackers.sendTrackData(trackLiveTaskEnd);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked: any result's data and resultCode go to the current player's
        // captureScreen, and they are ignored when no player is shown.
        if (videoContainer != null) {
            AdsPlayerView adsPlayerView = (AdsPlayerView) videoContainer.getChildAt(0);
            if (adsPlayerView != null) {
                adsPlayerView.captureScreen(data, resultCode);
            }
        }
    }

    public void adjustLayoutWithChat() {
        if (videoContainer != null) {

            final ViewGroup.LayoutParams viewGroupParams = videoContainer.getLayoutParams();
            // The ABOVE rule and the margins exist only on RelativeLayout params, so nothing
            // changes when the container sits in another layout type.
            if (viewGroupParams instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams videoParams = (RelativeLayout.LayoutParams) viewGroupParams;
                videoParams.addRule(RelativeLayout.ABOVE, R.id.chat_container);

                final Context context = ResourceUtils.getContext();
                // Places the container directly above chat_container with a 10 dp top margin and a
                // 3 dp bottom margin, converted to pixels with the application context.
                videoParams.setMargins(0, DensityUtils.dipToPx(context, 10), 0, DensityUtils.dipToPx(context, 3));

                // setLayoutParams followed by requestLayout makes the changed rule and margins
                // take effect on the next layout pass.
                videoContainer.setLayoutParams(videoParams);
                videoContainer.requestLayout();
            }
        }
    }

    public void adjustLayoutDefault() {
        if (videoContainer != null) {

            final ViewGroup.LayoutParams viewGroupParams = videoContainer.getLayoutParams();
            if (viewGroupParams instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams videoParams = (RelativeLayout.LayoutParams) viewGroupParams;
                videoParams.addRule(RelativeLayout.ABOVE, R.id.chat_container);

                // Keeps the same ABOVE rule as adjustLayoutWithChat but uses a 70 dp top margin
                // and no bottom margin, so switching between the two only changes the spacing.
                videoParams.setMargins(0, DensityUtils.dipToPx(ResourceUtils.getContext(), 70), 0, 0);

                videoContainer.setLayoutParams(videoParams);
                videoContainer.requestLayout();
            }
        }
    }

}
