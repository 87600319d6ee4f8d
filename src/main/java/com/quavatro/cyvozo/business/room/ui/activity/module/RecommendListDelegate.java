/*
 * Fetches the list of live rooms a room activity can slide through, choosing the source from
 * RoomActivity.fromSource and the current live, and hands fetched lists to the liveModelsCallback
 * given at construction. loadRoomList either starts one request after a delay through a
 * CompositeSubscription or posts a cached list through a main-thread Handler, and onDestroy
 * cancels both kinds. Every source request except the recommend one first passes shouldRequest, a
 * time throttle shared by all sources, so a second source request inside the expiry window is
 * dropped. The recommend path instead pages via loadMore with loadedCount as the offset, and
 * raises noMoreData when a load-more page comes back empty.
 */
package com.quavatro.cyvozo.business.room.ui.activity.module;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.quavatro.cyvozo.base.utils.DataCache;
import com.quavatro.cyvozo.base.utils.cache.LocalCacheFactory;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.base.utils.rx.RxExecutors;
import com.quavatro.cyvozo.business.main.entity.NearFlowModel;
import com.quavatro.cyvozo.business.main.entity.NearFlowResponseModel;
import com.quavatro.cyvozo.business.main.model.manager.LiveNewUserDataNetManager;
import com.quavatro.cyvozo.business.main.recommend.entity.HomeRoamRecResultModel;
import com.quavatro.cyvozo.business.main.roam.helper.RoamCityHelper;
import com.quavatro.cyvozo.business.room.entity.live.HomePageResultModel;
import com.quavatro.cyvozo.business.room.model.live.manager.LiveSlipNetManager;
import com.quavatro.cyvozo.business.room.ui.activity.RoomActivity;
import com.quavatro.cyvozo.business.room.ui.activity.RoomActivityDelegate;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.ManagerProvider;
import com.quavatro.cyvozo.mechanism.preference.PreferenceManager;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BaseHttpResponse;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class RecommendListDelegate extends RoomActivityDelegate {

    /**
     * Posts the delayed delivery of cached lists; onDestroy removes every pending post so nothing
     * reaches the callback after teardown.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set only by requestHallRec when a load-more page returns empty, never reset here, and
     * reported by drainPendingTasks.
     */
    private boolean noMoreData = false;
    /**
     * Running total of rooms delivered by the recommend fetches and the two cached lists, used as
     * the offset for the next loadMore page; other sources do not add to it. For example, a first
     * page of 20 rooms makes the next loadMore start at offset 20.
     */
    private int loadedCount = 0;

    /**
     * Holds the delayed tasks from scheduleAction, so clearSubscriptions and onDestroy can cancel
     * requests that have not started yet.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    private final Action1<List<LiveModel>> liveModelsCallback;
    /**
     * Epoch millis of the last request shouldRequest let through; -1 makes the first check see a
     * gap far larger than the default window.
     */
    private long lastRefreshTime = -1;
    /**
     * Throttle window in millis, 300000 (five minutes) by default, replaceable through
     * setExpireTime.
     */
    private long refreshExpireTime = 300000L;

    public RecommendListDelegate(@NonNull RoomActivity roomActivity, Action1<List<LiveModel>> liveModelsHandler) {
        super(roomActivity);
        liveModelsCallback = liveModelsHandler;
    }

    /**
     * Returns noMoreData, which becomes true once a load-more recommend page comes back empty.
     */
    public boolean drainPendingTasks() {
        return noMoreData;
    }

    public int getLoadedCount() {
        return loadedCount;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null removes every callback and message on this handler, including the
        // cached-list posts from loadRoomList.
        mainHandler.removeCallbacksAndMessages(null);
        clearSubscriptions();
    }

    public void clearSubscriptions() {
        subscriptions.clear();
    }

    /**
     * Starts at most one fetch for the current source. Nothing happens when there is no current
     * live, when its pub_stat is 0, when the source is "video", or when a non-empty source matches
     * none of the branches.
     */
    public void loadRoomList() {

        LiveModel currentLiveModel = activity.getCurrentLive();
        String from = RoomActivity.fromSource;

        if (currentLiveModel == null) {
            return;
        }

        boolean isSecret = currentLiveModel.pub_stat == 0;
        boolean isFromVideo = "video".equals(from);
        if (isSecret || isFromVideo) {
            return;
        }

        // A null or empty source takes the same request as "hot".
        if (TextUtils.isEmpty(from) || from.equals("")) {
            runAction(() -> requestSimpleAll());
        } else {
            if (from.equals("hot")) {
                runAction(() -> requestSimpleAll());
            } else if ("hot_new".equals(from)) {
                runAction(() -> requestNewUserData());
            } else if ("recommend".equals(from)) {
                // The recommend source waits 600 ms instead of the usual 300 and starts at offset
                // 0. It treats this first page as a load-more page when the "load_more" switch is
                // on, so an empty first page then also sets noMoreData.
                scheduleAction(() -> requestHallRec(isLoadMoreEnabled(), 0), 600);
            } else if ("rec_official".equals(from)) {
                runAction(() -> requestHallOfficial());
            } else if ("audio_social".equals(from)) {
                runAction(() -> requestAudioSocial());
            } else if ("tab_city".equals(from)) {
                runAction(() -> requestHallCity());
            } else if ("tab_channel".equals(from)) {
                runAction(() -> requestHallChannel());
            } else if (from.equals("follow")) {
                runAction(() -> requestFollow());
            } else if (from.equals("neigbor")) {
                runAction(() -> requestRecent());
            } else if (from.equals("day_rec") || from.startsWith("cc_") || from.startsWith("cc_more_") || from.equals("label")) {
                runAction(() -> requestSpecialSearch());
            } else if (from.equals("live_list")) {
                // The cached list is read now but delivered 300 ms later through mainHandler
                // rather than subscriptions, so clearSubscriptions does not cancel it and only
                // onDestroy does. A missing or empty cache delivers nothing.
                ArrayList<LiveModel> liveModels = DataCache.get("push_live_list", null);
                mainHandler.postDelayed(() -> {
                    if (!CollectionUtils.isEmpty(liveModels)) {
                        loadedCount += liveModels.size();
                        liveModelsCallback.call(liveModels);
                    }
                }, 300);
            } else if (from.equals("srh_result")) {
                // Same delayed delivery as "live_list", but reading the search-result cache.
                ArrayList<LiveModel> liveModels = DataCache.get("SearchRecommendDataList", null);
                mainHandler.postDelayed(() -> {
                    if (!CollectionUtils.isEmpty(liveModels)) {
                        loadedCount += liveModels.size();
                        liveModelsCallback.call(liveModels);
                    }
                }, 300);
            } else if (from.equals("loc")) {
                runAction(() -> requestSpecialSearch());
            } else if (from.equals("tab")) {
                runAction(() -> requestTabData());
            }
        }
    }

    /**
     * Requests the next recommend page after the rooms already counted. It is not throttled by
     * shouldRequest, so repeated calls each send a request.
     */
    public void loadMore(boolean isLoadMore) {
        requestHallRec(isLoadMore, loadedCount);
    }

    /**
     * Results are observed on the main thread before doOnNext, so loadedCount, noMoreData and the
     * callback are touched only there. An empty page on a non-load-more request is ignored without
     * marking the end.
     */
    private void requestHallRec(boolean isLoadMore, int offset) {
        LiveSlipNetManager.fetchRecommendLives(isLoadMore, offset)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(liveModels -> {
                    if (CollectionUtils.isEmpty(liveModels)) {
                        if (isLoadMore) {
                            noMoreData = true;
                        }
                    } else {
                        loadedCount += liveModels.size();
                        liveModelsCallback.call(liveModels);
                    }
                })
                .subscribe(new DefaultSubscriber("RoomActivity doHallRecRequest()"));
    }

    /**
     * Default 300 ms delay for source requests.
     */
    private void runAction(@NonNull Runnable action) {
        scheduleAction(action, 300);
    }

    private void scheduleAction(@NonNull Runnable action, int delayInMills) {
        // Adding the returned subscription lets clearSubscriptions cancel the action if it has not
        // run yet.
        subscriptions.add(RxExecutors.Computation.delay(action, delayInMills, TimeUnit.MILLISECONDS));
    }

    /**
     * The home-page result reaches the callback through HomePageCallback; the observable's own
     * items go only to DefaultSubscriber.
     */
    private void requestSimpleAll() {
        if (shouldRequest()) {
            HomePageCallback callback = new HomePageCallback();
            callback.prepare();
            LiveSlipNetManager.fetchSlipLives(callback)
                    .subscribe(new DefaultSubscriber("RoomActivity doSimleAllRequest()"));
        }
    }

    private void requestHallOfficial() {
        if (shouldRequest()) {
            // Items are switched to the main thread and handed straight to the callback, as in the
            // audio-social, city, channel and follow requests.
            LiveSlipNetManager.fetchGoldLives()
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(liveModelsCallback)
                    .subscribe(new DefaultSubscriber("RoomActivity doHallOfficialRecRequest()"));
        }
    }

    private void requestAudioSocial() {
        if (shouldRequest()) {
            LiveSlipNetManager.fetchNearOfficialLives()
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(liveModelsCallback)
                    .subscribe(new DefaultSubscriber("RoomActivity doAudioSocialRequest()"));
        }
    }

    private void requestHallCity() {
        if (shouldRequest()) {
            LiveSlipNetManager.fetchCityLives()
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(liveModelsCallback)
                    .subscribe(new DefaultSubscriber("RoomActivity doHallCityRequest()"));
        }
    }

    private void requestHallChannel() {
        if (shouldRequest()) {
            // The room id serves as the channel tab key. When it is empty no request is sent, but
            // shouldRequest has already recorded this attempt, so the throttle window still
            // starts.
            String recommendTabKey = getRoomId();
            if (!TextUtils.isEmpty(recommendTabKey)) {
                LiveSlipNetManager.fetchChannelLives(recommendTabKey)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext(liveModelsCallback)
                        .subscribe(new DefaultSubscriber("RoomActivity doHallChannelTabRequest()"));
            }
        }
    }

    // 加载新用户数据
    private void requestNewUserData() {
        if (shouldRequest()) {
            HomePageCallback callback = new HomePageCallback();
            callback.prepare();
            LiveNewUserDataNetManager.requestNewUserData(callback)
                    .subscribe(new DefaultSubscriber("RoomActivity doNewUserDataRequest()"));
        }
    }

    // 关注数据
    private void requestFollow() {
        if (shouldRequest()) {
            // The callback is delivered on the main thread, like the other sources.
            LiveSlipNetManager.fetchFollowLives((HttpCallback) null)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(liveModelsCallback)
                    .subscribe(new DefaultSubscriber("RoomActivity doFollowRequest()"));
        }
    }

    private void requestRecent() {
        if (shouldRequest()) {
            // Location choices other than 0 and 1 use the saved roaming city if there is one; 0
            // and 1 go straight to the nearby flow.
            if (RoamCityHelper.loadLocationChoice() != 1 && RoamCityHelper.loadLocationChoice() != 0) {
                String tabkeyName = LocalCacheFactory.stringCache("roam_recent_select_city_key", (String) null).get();
                // The saved key must split on "_" into exactly two parts, and only the first part
                // is sent. For example "12_abc" sends "12", while "12" or "12_a_b" fall back to
                // the nearby flow.
                if (!TextUtils.isEmpty(tabkeyName) && tabkeyName.split("_").length == 2) {
                    ManagerProvider.getHallManager().fetchRoamRecommend(tabkeyName.split("_")[0], new HttpCallback() {
                        @Override
                        public void onSuccess(BaseHttpResponse response) {
                            handleRoamRec((ObjectResponse) response);
                        }

                        @Override
                        public void onFail(int code, String msg) {
                        }

                        // Delivers the gender-filtered cards when the response data reports
                        // success, even when filtering leaves the list empty; onFail ignores
                        // failures.
                        public void handleRoamRec(ObjectResponse<HomeRoamRecResultModel> rsp) {
                            if (rsp != null && rsp.getData() != null && rsp.getData().isSuccess()) {
                                HomeRoamRecResultModel homeRecResultModel = rsp.getData();
                                if (homeRecResultModel != null) {
                                    ArrayList<LiveModel> liveModels = filterByGender(homeRecResultModel.cards);
                                    liveModelsCallback.call(liveModels);
                                }
                            }
                        }
                    });
                } else {
                    NearFlowCallback callback = new NearFlowCallback();
                    callback.prepare();
                    LiveSlipNetManager.requestNearFlow(callback)
                            .subscribe(new DefaultSubscriber("RoomActivity doRecentRequest()"));
                }
            } else {
                NearFlowCallback callback = new NearFlowCallback();
                callback.prepare();
                LiveSlipNetManager.requestNearFlow(callback)
                        .subscribe(new DefaultSubscriber("RoomActivity doRecentRequest()"));
            }
        }
    }

    /**
     * Returns a new list, empty rather than null when there are no cards, and skips cards without
     * data or live_info. A stored "select_nearby_gener" of 3, the default, keeps every live; any
     * other value keeps only lives whose creator gender equals it. So with 1, a live whose creator
     * has gender 2, or has no creator, is dropped.
     */
    private ArrayList<LiveModel> filterByGender(ArrayList<HomeRoamRecResultModel.HomeRecCard> liveRoams) {
        ArrayList<LiveModel> liveModels = new ArrayList<>();
        int sexData = PreferenceManager.getInstance().getInt("select_nearby_gener", 3);
        if (!CollectionUtils.isEmpty(liveRoams)) {
            for (HomeRoamRecResultModel.HomeRecCard homeRecCard : liveRoams) {
                if (homeRecCard != null && homeRecCard.data != null && homeRecCard.data.live_info != null) {
                    LiveModel live_info = homeRecCard.data.live_info;

                    if (sexData != 3) {
                        if (live_info.creator != null && live_info.creator.gender == sexData) {
                            liveModels.add(live_info);
                        }

                    } else {
                        liveModels.add(live_info);
                    }
                }
            }
        }
        return liveModels;
    }

    private void requestSpecialSearch() {
        if (shouldRequest()) {
            // The room index selects the search kind and the tag is its keyword: 2 or 4 asks for a
            // theme and 1 for a city. Any other index sends nothing, although shouldRequest has
            // already taken the window.
            int specSearchType = getRoomIndex();
            String specSearchKeyword = getTag();

            if (specSearchType == 2 || specSearchType == 4) {
                HomePageCallback callback = new HomePageCallback();
                callback.prepare();
                LiveSlipNetManager.fetchSpecialTheme(callback, specSearchKeyword)
                        .subscribe(new DefaultSubscriber("RoomActivity doSpecialSearchRequest.specialThemeRequest()"));
            } else if (specSearchType == 1) {
                HomePageCallback callback = new HomePageCallback();
                callback.prepare();
                LiveSlipNetManager.requestSpecialCity(callback, specSearchKeyword)
                        .subscribe(new DefaultSubscriber("RoomActivity doSpecialSearchRequest.specialCityRequest()"));
            }
        }
    }


    private void requestTabData() {
        if (shouldRequest()) {
            HomePageCallback callback = new HomePageCallback();
            callback.prepare();
            // The tag is the theme key for the tab request.
            LiveSlipNetManager.requestTabTheme(callback, getTag())
                    .subscribe(new DefaultSubscriber("RoomActivity doTabDataRequest()"));
        }
    }


    /**
     * Shared response handler for the home-page style requests. It delivers the lives only when
     * dm_error is 0 and the list is non-empty, and it drops failures.
     */
    private class HomePageCallback implements HttpCallback {

        @Override
        public void onSuccess(BaseHttpResponse response) {
            handleHomePage((ObjectResponse) response);
        }

        @Override
        public void onFail(int code, String msg) {

        }

        /**
         * Empty hook; each requester calls it before sending the request.
         */
        public void prepare() {
        }

        public void handleHomePage(ObjectResponse<HomePageResultModel> rsp) {
            if (rsp != null && rsp.getData() != null && rsp.getData().dm_error == 0) {
                HomePageResultModel homePageResultModel = rsp.getData();
                if (!CollectionUtils.isEmpty(homePageResultModel.lives)) {
                    liveModelsCallback.call(homePageResultModel.lives);
                }
            }
        }
    }

    private class NearFlowCallback implements HttpCallback {

        @Override
        public void onSuccess(BaseHttpResponse response) {
            handleNearFlow((ObjectResponse) response);
        }

        @Override
        public void onFail(int code, String msg) {

        }

        public void prepare() {
        }

        /**
         * Converts each flow entry with toObject, keeps only LiveModel instances and applies the
         * same gender rule as filterByGender. It delivers the result even if every entry was
         * filtered out, as long as the flow itself was non-empty.
         */
        public void handleNearFlow(ObjectResponse<NearFlowResponseModel> rsp) {
            if (rsp != null && rsp.getData() != null && rsp.getData().dm_error == 0) {
                NearFlowResponseModel model = rsp.getData();
                if (model.flow != null && !CollectionUtils.isEmpty(model.flow)) {
                    ArrayList<LiveModel> lives = new ArrayList<>();
                    int sexData = PreferenceManager.getInstance().getInt("select_nearby_gener", 3);
                    for (NearFlowModel flowModel : model.flow) {
                        if (flowModel == null) {
                            continue;
                        }
                        Object object = flowModel.toObject();
                        if (object == null || !(object instanceof LiveModel)) {
                            continue;
                        }
                        LiveModel liveModel = (LiveModel) object;
                        if (sexData != 3) {
                            if (liveModel != null && liveModel.creator != null && liveModel.creator.gender == sexData) {
                                lives.add(liveModel);
                            }
                        } else {
                            lives.add(liveModel);
                        }
                    }

                    liveModelsCallback.call(lives);
                }
            }
        }
    }

    /**
     * Changes the throttle window for later shouldRequest checks; lastRefreshTime is left as it
     * is.
     */
    @Override
    public void setExpireTime(long fullRefreshExpireTime) {
        refreshExpireTime = fullRefreshExpireTime;
    }

    public long getRefreshExpireTime() {
        return refreshExpireTime;
    }

    /**
     * Returns false while less than refreshExpireTime has passed since the last accepted call;
     * otherwise it records now and returns true, so the check has a side effect and one window
     * covers every source. With the default 300000: after a call accepted at t=1000000, a call at
     * 1200000 (gap 200000) is refused and one at 1300000 (gap 300000) passes.
     */
    public boolean shouldRequest() {
        long gap = System.currentTimeMillis() - lastRefreshTime;
        if (gap < refreshExpireTime) {
            return false;
        }
        lastRefreshTime = System.currentTimeMillis();
        return true;
    }

    private boolean isLoadMoreEnabled() {
        // Reads the per-user "load_more" service switch.
        return ServiceInfoManager.getInstance().isSwitchEnabledForUser("load_more");
    }
}
