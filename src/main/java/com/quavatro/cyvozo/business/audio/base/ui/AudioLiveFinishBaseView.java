/*
 * Shows the end-of-live screen for an audio room: the creator's nickname, a sharp and a blurred
 * portrait, and live statistics that subclasses render. showFinish either takes the room manager's
 * current live or, when that does not match the given live id, loads the live through a poller
 * whose callback fills liveModel and creator. Both paths end in refreshData, which requests
 * statistics, calls the onInfoUpdated hook and redraws the user info. Subclasses supply
 * onLiveStopped and showStatistic and may override onInfoUpdated and updateUserInfo.
 */
package com.quavatro.cyvozo.business.audio.base.ui;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.audio.base.AudioLiveRoomBaseFragment;
import com.quavatro.cyvozo.business.room.entity.live.LiveResultModel;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.business.room.entity.live.LiveStatisticModel;
import com.quavatro.cyvozo.business.room.liveinfo.LiveInfoPoller;
import com.quavatro.cyvozo.business.room.model.live.manager.LiveNetManager;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.ui.listener.ResultCallback;
import com.quavatro.cyvozo.business.room.ui.view.LiveFinishBaseView;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.subscriptions.CompositeSubscription;

public abstract class AudioLiveFinishBaseView extends CustomBaseViewLinear {
    private static final String TAG = LiveFinishBaseView.class.getSimpleName();
    protected View containerView;
    protected TextView nickView;
    protected SimpleDraweeView portraitBgView;
    protected SimpleDraweeView portraitView;
    protected TextView titleView;
    protected AudioLiveRoomBaseFragment fragment = null;
    protected UserModel creator = null;
    protected LiveModel liveModel = null;
    /**
     * Holds the blurred background image load so that unsubscribeAll can cancel it.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Called by the poller; it replaces liveModel and creator only when the result carries a live,
     * and refreshes only once a creator is known, which may come from an earlier call.
     */
    private ResultCallback<LiveResultModel> resultListener = new ResultCallback<LiveResultModel>() {
        @Override
        public void onResult(LiveResultModel result) {
            LiveModel liveModel = result.live;
            if (liveModel != null) {
                AudioLiveFinishBaseView.this.liveModel = liveModel;
                AudioLiveFinishBaseView.this.creator = liveModel.creator;
            }
            if (AudioLiveFinishBaseView.this.creator != null) {
                AudioLiveFinishBaseView.this.refreshData();
            }
        }
    };
    /**
     * Passes statistics to showStatistic only when data is present and dm_error is 0; failures
     * leave the screen without statistics.
     */
    private HttpCallback<ObjectResponse<LiveStatisticModel>> statisticListener = new HttpCallback<ObjectResponse<LiveStatisticModel>>() {
        @Override
        public void onSuccess(ObjectResponse<LiveStatisticModel> response) {
            LiveStatisticModel model = response.getData();
            if (model != null && model.dm_error == 0) {
                AudioLiveFinishBaseView.this.showStatistic(model);
            }
        }

        @Override
        public void onFail(int errCode, String errMsg) {
        }
    };
    private LiveInfoPoller resultLoader = null;

    /**
     * Called only on the path that uses the current live, with the elapsed time in whole seconds;
     * the poller path does not call it.
     */
    protected abstract void onLiveStopped(int creatorId, String liveId, long durationSeconds);

    protected abstract void showStatistic(LiveStatisticModel liveStatisticModel);

    public AudioLiveFinishBaseView(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        this.containerView = findViewById(R.id.live_finish_container);
        // Swallow touches so they do not reach views underneath.
        this.containerView.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        this.portraitView = (SimpleDraweeView) findViewById(R.id.img_portrait);
        this.nickView = (TextView) findViewById(R.id.tv_nick);
        this.portraitBgView = (SimpleDraweeView) findViewById(R.id.img_portrait_bg);
        this.titleView = (TextView) findViewById(R.id.tv_title);
    }

    /**
     * A null or empty title leaves the current text unchanged.
     */
    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            this.titleView.setText(title);
        }
    }

    public void showFinish(String liveId, AudioLiveRoomBaseFragment fragment, long startLiveTime) {
        this.fragment = fragment;
        // Polls when there is no current live, or when a non-empty liveId differs from the current
        // live's id ignoring case; a null or empty liveId falls through to the current live.
        if (RoomManager.ins().currentLive == null || (!TextUtils.isEmpty(liveId) && !liveId.equalsIgnoreCase
                (RoomManager.ins().currentLive.id))) {
            // The poller retries on this view's main-thread handler.
            this.resultLoader = new LiveInfoPoller(this.resultListener, new Handler());
            this.resultLoader.loadLiveInfo(liveId);
            return;
        }
        this.liveModel = RoomManager.ins().currentLive;
        this.creator = this.liveModel.creator;
        // For example, a startLiveTime 125,900 ms before now gives 125 seconds, since integer
        // division drops the remainder.
        onLiveStopped(this.creator.id, liveId, (System.currentTimeMillis() - startLiveTime) / 1000);
        refreshData();
    }

    private void refreshData() {
        if (this.liveModel != null) {
            // The statistics reply arrives through statisticListener.
            LiveNetManager.fetchLiveStatistic(this.statisticListener, this.liveModel.id).subscribe();
        }
        // onInfoUpdated runs before the user info is redrawn, whether or not statistics were
        // requested.
        onInfoUpdated();
        updateUserInfo();
    }

    protected void onInfoUpdated() {
    }

    /**
     * Does nothing until creator is set; the same resolved portrait URL feeds both the blurred
     * background and the foreground portrait.
     */
    protected void updateUserInfo() {
        if (this.creator != null) {
            this.nickView.setText(this.creator.nick);
            String portraitUrl = ImageUrlBuilder.resolveUrl(this.creator.getPortrait());
            this.subscriptions.add(ImageLoader.loadBlurImage(this.portraitBgView, portraitUrl, ImageRequest.CacheChoice
                    .DEFAULT, 20));
            ImageLoader.loadImage(this.portraitView, portraitUrl, ImageRequest.CacheChoice.DEFAULT);
        }
    }

    /**
     * Cancels the tracked image loads; after this the composite unsubscribes at once anything
     * added to it, as RxJava's CompositeSubscription does.
     */
    public void unsubscribeAll() {
        if (this.subscriptions != null) {
            this.subscriptions.unsubscribe();
        }
    }

    /**
     * Leaves the room only if showFinish has supplied a fragment.
     */
    protected void onBackClicked() {
        if (this.fragment != null) {
            this.fragment.leaveRoom();
        }
    }

    protected void followCreator() {
        if (this.creator != null) {
            UserInfoCtrl.followUser(this.creator);
        }
    }
}
