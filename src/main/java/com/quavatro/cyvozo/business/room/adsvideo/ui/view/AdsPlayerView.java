/*
 * Plays one ad task's video and drives the proof and reward steps around it. startPlayback must be
 * called after construction; the end of the clip triggers onPlayFinished. That method asks the
 * activity for screen capture and at once reports the play through the presenter. The activity
 * must pass its capture result back to captureScreen, which hands the bitmap to the presenter. The
 * presenter answers through the FinishPlayAdsView methods: showFinishError reports the capture
 * address, and showFinishPlayAds opens the reward dialog.
 */
package com.quavatro.cyvozo.business.room.adsvideo.ui.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.room.adsvideo.AdsVideoContract;
import com.quavatro.cyvozo.business.room.adsvideo.entity.FinishPlayAdsEntity;
import com.quavatro.cyvozo.business.room.adsvideo.entity.LiveAdsListEntity;
import com.quavatro.cyvozo.business.room.adsvideo.model.AdsShortCutNetModel;
import com.quavatro.cyvozo.business.room.adsvideo.presenter.AdsPlayerPresenter;
import com.quavatro.cyvozo.business.room.adsvideo.screencapture.ScreenCaptureHelper;
import com.quavatro.cyvozo.business.room.adsvideo.ui.dialog.LiveAdsDialog;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Plays the video of an ad task in the room. When it has played out, the screen is captured and
 * uploaded as proof, and the server's answer (the reward) is shown in a dialog. The close button
 * asks whether to give the task up.
 */
public class AdsPlayerView extends FrameLayout implements AdsVideoContract.FinishPlayAdsView, View.OnClickListener {

    /**
     * Static description of onClick, built once in the static block below and passed with each
     * click to RoomVisitorAspect.
     */
    private static JoinPoint.StaticPart onClickJoinPoint;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("AdsPlayerView.java", AdsPlayerView.class);
        onClickJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.room.adsvideo.ui.view.AdsPlayerView",
                        "android.view.View", "v", "", "void"), 90);
    }

    /**
     * The host activity, used both to request screen capture and as the context of every dialog
     * this view opens.
     */
    private final Activity activity;
    private final LiveAdsListEntity.TasksBean tasksBean;
    /**
     * Created in the constructor, with this view as its callback target and AdsShortCutNetModel as
     * its data source.
     */
    private final AdsPlayerPresenter presenter;
    private VideoView videoView;

    public AdsPlayerView(Activity activity, LiveAdsListEntity.TasksBean tasksBean) {
        super(activity);
        this.activity = activity;
        this.tasksBean = tasksBean;
        this.presenter = new AdsPlayerPresenter(this, new AdsShortCutNetModel());
        LayoutInflater.from(activity).inflate(R.layout.view_ads_player, this, true);
        videoView = (VideoView) findViewById(R.id.ads_video);
        TextView titleView = (TextView) findViewById(R.id.tv_ads_title);
        // Both the layout lookup and the task are checked, so a missing title view or a null task
        // leaves the title blank instead of crashing.
        if (titleView != null && tasksBean != null) {
            titleView.setText(tasksBean.getTask_title());
        }
        View closeView = findViewById(R.id.img_close_ads);
        if (closeView != null) {
            closeView.setOnClickListener(this);
        }
    }

    public void startPlayback() {
        // With no task or no video address nothing plays, the completion listener is never set,
        // and onPlayFinished never runs. That is what lets onPlayFinished use tasksBean without a
        // null check.
        if (tasksBean == null || tasksBean.getVideo_url() == null) {
            return;
        }
        // Set before the clip starts, so the end of this clip triggers onPlayFinished.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                onPlayFinished();
            }
        });
        videoView.setVideoPath(tasksBean.getVideo_url());
        videoView.start();
    }

    public void releasePlayer() {
        videoView.stopPlayback();
    }

    /**
     * The played-out ad is proved by a capture of the screen, which needs the user's leave first.
     */
    private void onPlayFinished() {
        // Capture is only requested from Lollipop on, matching the version check in captureScreen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ScreenCaptureHelper.requestScreenCapture(activity);
        }
        // Runs right after the capture request, not after the user's answer, so it does not wait
        // for captureScreen.
        presenter.showShareInfo(getLiveId(), tasksBean.getTask_id());
    }

    /**
     * The answer to the capture request: with the user's leave the screen is captured and
     * uploaded.
     */
    public void captureScreen(Intent data, int resultCode) {
        // A refused request or an older system ends here, and no image is uploaded for this play.
        if (resultCode != Activity.RESULT_OK || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        // A null bitmap means nothing was captured, and nothing is sent.
        Bitmap bitmap = ScreenCaptureHelper.captureScreen(activity, data);
        if (bitmap != null) {
            presenter.showShareImage(bitmap);
        }
    }

    @Override
    public void showFinishPlayAds(FinishPlayAdsEntity entity) {
        // Each answer opens a new dialog on the activity, at the TAG_GET_REWORD step.
        LiveAdsDialog dialog = new LiveAdsDialog(activity, R.style.center_dialog);
        dialog.showForTag("TAG_GET_REWORD", entity);
    }

    /**
     * Gets the address of the uploaded capture and reports it with the task.
     */
    @Override
    public void showFinishError(String url) {
        // Sends the task id, the current live id, the signed-in user's uid and the capture address
        // in one call.
        presenter.showShareResult(tasksBean.getTask_id(), getLiveId(), UserManager.getInstance().getUid(), url);
    }

    private String getLiveId() {
        // Falls back to an empty id when RoomManager has no current live, so the reports never
        // receive null.
        return RoomManager.ins().currentLive != null ? RoomManager.ins().currentLive.id : "";
    }

    @Override
    public void onClick(View v) {
        // The click is wrapped in a join point and handed, through AdsPlayerViewClickClosure, to
        // RoomVisitorAspect.aroundOnClick. The click handling itself is in onClickBody.
        JoinPoint point = Factory.makeJP(onClickJoinPoint, this, this, v);
        RoomVisitorAspect.getInstance().aroundOnClick(
                new AdsPlayerViewClickClosure(new Object[]{this, v, point}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Takes the view as a parameter instead of using this. Only the close button reacts: it opens
     * the TAG_CLOSE_ADS confirmation for this task.
     */
    static final void onClickBody(AdsPlayerView view, View v, JoinPoint joinPoint) {
        if (v.getId() == R.id.img_close_ads) {
            LiveAdsDialog dialog = new LiveAdsDialog(view.activity, R.style.confrim_dialog);
            dialog.showForTag("TAG_CLOSE_ADS", view.tasksBean);
        }
    }
}
