/*
 * Base for the end-of-live summary screen; subclasses render the statistics, the contributor rows
 * and a summary. loadLive takes the live from RoomManager's current live when the id is empty or
 * matches it. Otherwise a LiveInfoPoller fetches it, and its callback fills liveModel and creator
 * afterwards. Both paths end in loadData, which requests the statistics and the first contributor
 * page, calls the onLiveReady hook and binds the creator's nick and portraits. Contributor pages
 * accumulate in one list, and release cancels the tracked image subscription.
 */
package com.quavatro.cyvozo.business.room.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.room.entity.live.LiveFinishInfoContriModel;
import com.quavatro.cyvozo.business.room.entity.live.LiveFinishInfoModel;
import com.quavatro.cyvozo.business.room.entity.live.LiveResultModel;
import com.quavatro.cyvozo.business.room.entity.live.LiveStatisticModel;
import com.quavatro.cyvozo.business.room.liveinfo.LiveInfoPoller;
import com.quavatro.cyvozo.business.room.model.live.manager.LiveNetManager;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.ui.listener.ResultCallback;
import com.quavatro.cyvozo.business.room.ui.fragment.RoomFragmentView;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public abstract class LiveFinishBaseView extends CustomBaseViewLinear {
    private static final String TAG = LiveFinishBaseView.class.getSimpleName();
    /**
     * Page size for contributor requests; a reply shorter than this is treated as the last page.
     */
    protected final int PAGE_SIZE = 20;
    protected View containerView;
    protected TextView titleView;
    protected SimpleDraweeView portraitBgView;
    protected SimpleDraweeView portraitView;
    protected TextView nickView;
    protected RoomFragmentView fragment = null;
    protected int contributionStart = 0;
    protected UserModel creator = null;
    protected LiveModel liveModel = null;
    private LiveInfoPoller resultLoader = null;
    private CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Grows with each successful page and is passed whole to showContributions, so subclasses
     * receive every row loaded so far.
     */
    private List<LiveFinishInfoContriModel> contributions = new ArrayList<>();
    protected boolean hasMore = true;
    private HttpCallback<ObjectResponse<LiveFinishInfoModel>> contributionCallback = new HttpCallback<ObjectResponse<LiveFinishInfoModel>>() {
        @Override
        public void onSuccess(ObjectResponse<LiveFinishInfoModel> rsp) {
            onContributionsLoaded(rsp);
        }

        @Override
        public void onFail(int errCode, String errString) {

        }

        public void onContributionsLoaded(ObjectResponse<LiveFinishInfoModel> rsp) {
            LiveFinishInfoModel model = rsp.getData();
            if (model != null && model.dm_error == 0) {
                // A page shorter than PAGE_SIZE counts as the last one. With PAGE_SIZE 20, a page
                // of 7 sets hasMore false, while a full page of 20 leaves it true even if nothing
                // follows.
                if (model.contributions.size() < PAGE_SIZE) {
                    hasMore = false;
                }
                contributions.addAll(model.contributions);
                showContributions(contributions);
            }
        }
    };
    private ResultCallback<LiveResultModel> liveResultCallback = new ResultCallback<LiveResultModel>() {
        @Override
        public void onResult(LiveResultModel result) {
            // A result without a live keeps any earlier liveModel and creator. Data loads only
            // once a creator is known, and this path never calls onLiveSummary.
            LiveModel lv = result.live;
            if (lv != null) {
                liveModel = lv;
                creator = liveModel.creator;
            }
            if (creator != null) {
                loadData();
            }
        }
    };
    private HttpCallback<ObjectResponse<LiveStatisticModel>> statisticCallback = new HttpCallback<ObjectResponse<LiveStatisticModel>>() {
        @Override
        public void onSuccess(ObjectResponse<LiveStatisticModel> rsp) {
            onStatisticLoaded(rsp);
        }

        @Override
        public void onFail(int errCode, String errString) {

        }

        public void onStatisticLoaded(ObjectResponse<LiveStatisticModel> rsp) {
            LiveStatisticModel model = rsp.getData();
            if (model != null && model.dm_error == 0) {
                showStatistic(model);
            }
        }
    };

    public LiveFinishBaseView(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        containerView = findViewById(R.id.live_finish_container);
        // Returning true makes the container consume every touch event it receives instead of
        // letting it fall through.
        containerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        portraitView = (SimpleDraweeView) findViewById(R.id.img_portrait);
        nickView = (TextView) findViewById(R.id.tv_nick);
        portraitBgView = (SimpleDraweeView) findViewById(R.id.img_portrait_bg);
        titleView = (TextView) findViewById(R.id.tv_title);
    }

    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    public void loadLive(String liveId, RoomFragmentView mFragment, long startLiveTime) {
        fragment = mFragment;

        // The shared current live is reused when no id is given or the id matches it, ignoring
        // case. Otherwise the live is polled using the fragment's Handler and handled in
        // liveResultCallback.
        if (RoomManager.ins().currentLive != null && (TextUtils.isEmpty(liveId) || liveId.equalsIgnoreCase(RoomManager.ins().currentLive.id))) {
            liveModel = RoomManager.ins().currentLive;
            creator = liveModel.creator;
            // Duration is whole seconds since startLiveTime, so a start 125,400 ms ago gives 125.
            // The creator's id is passed as the first argument.
            this.onLiveSummary(creator.id, liveId, (System.currentTimeMillis() - startLiveTime) / 1000);
            loadData();
        } else {
            resultLoader = new LiveInfoPoller(liveResultCallback, mFragment.getHandler());
            resultLoader.loadLiveInfo(liveId);
        }
    }

    private void loadData() {
        // Both requests need a live id, but onLiveReady and bindCreator run even without one.
        if (liveModel != null) {
            LiveNetManager.fetchLiveStatistic(statisticCallback, liveModel.id).subscribe();
            loadContributions(contributionStart);
        }
        onLiveReady();
        bindCreator();
    }

    /**
     * This reads liveModel.id, so it may only run once liveModel is set; replies land in
     * contributionCallback and are appended to the shared list.
     */
    protected void loadContributions(int start) {
        LiveNetManager.fetchLiveFinishContributions(contributionCallback,
            UserManager.getInstance().getUid(),
            start, PAGE_SIZE, liveModel.id)
            .subscribe();
    }

    protected void bindCreator() {
        if (creator != null) {
            nickView.setText(creator.nick);
            final String url = ImageUrlBuilder.resolveUrl(creator.getPortrait());
            // Only the blurred background's subscription is kept, so release can cancel it; the
            // plain portrait load is not tracked here.
            Subscription s = ImageLoader.loadBlurred(portraitBgView, url, ImageRequest.CacheChoice.DEFAULT, 20);
            subscriptions.add(s);
            ImageLoader.load(portraitView, url, ImageRequest.CacheChoice.DEFAULT);
        }
    }

    public void release() {
        // In RxJava 1 an unsubscribed CompositeSubscription also unsubscribes anything added
        // later, so a bindCreator after release would have its blurred load cancelled at once.
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
    }

    protected void closeFragment() {
        if (fragment != null) {
            fragment.onRoomClosed();
        }
    }

    protected void openUserProfile() {
        if (creator != null) {
            fragment.setStatus(creator.id);
        }
    }

    protected void onLiveReady() {

    }

    protected abstract void showStatistic(LiveStatisticModel statistic);

    /**
     * Receives the full accumulated list, not just the newest page.
     */
    protected abstract void showContributions(List<LiveFinishInfoContriModel> contributions);

    /**
     * Called only on the current-live path of loadLive, with the duration in seconds.
     */
    protected abstract void onLiveSummary(int like, String liveid, long liveDuration);
}
