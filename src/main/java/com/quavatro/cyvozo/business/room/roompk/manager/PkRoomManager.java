/*
 * Runs the viewer side of a live-room PK session. It gets PK state two ways: pushed room messages,
 * through a PkMessageHandler registered on RoomMessageHub, and a one-off network poll in
 * checkPkStatus. Both paths update the shared fields pking, status and mulAddr. They then drive
 * two presenters, the window control presenter for start and end and the PK view presenter for
 * titles, animations, results and rankings, and report to the room through the PkStateListener. UI
 * work goes through one static main-thread Handler, so resetPlayer clearing it cancels any pending
 * delayed start. Layout is dispatched only after setVideoPosition has stored a positive player
 * size.
 */
package com.quavatro.cyvozo.business.room.roompk.manager;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Px;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.DelayHolder;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.cache.LocalCacheFactory;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.room.entity.live.PKRankingListModel;
import com.quavatro.cyvozo.business.room.message.RoomMessageHub;
import com.quavatro.cyvozo.business.room.roompk.PkMessageHandler;
import com.quavatro.cyvozo.business.room.roompk.listener2.PkStateListener;
import com.quavatro.cyvozo.business.room.roompk.contract.PkMainContract;
import com.quavatro.cyvozo.business.room.roompk.contract.PkWindowContract;
import com.quavatro.cyvozo.business.room.roompk.entity.PKEndEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.PKFirstBloodEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.PKInfoEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.PKInfoIncludeUser;
import com.quavatro.cyvozo.business.room.roompk.entity.PKResultCDEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.PKResultEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.PKReward;
import com.quavatro.cyvozo.business.room.roompk.entity.PKStartEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.PKStreakEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.PKSubRankingMedalEntity;
import com.quavatro.cyvozo.business.room.roompk.listener.PkEventAdapter;
import com.quavatro.cyvozo.business.room.roompk.presenter.PkPresenter;
import com.quavatro.cyvozo.business.room.roompk.presenter.PkStartPresenter2;
import com.quavatro.cyvozo.business.room.roompk.resource.PkResourceManager;
import com.quavatro.cyvozo.business.room.roompk.ui.RoomPkWindowControlLayout;
import com.quavatro.cyvozo.business.room.roompk.ui.view.gift.PkGiftContainer;
import com.quavatro.cyvozo.business.room.roompk.util.PkDebugHelper;
import com.quavatro.cyvozo.business.room.roompk.util.PkTipPopups;
import com.quavatro.cyvozo.business.room.util.LiveModelChecks;
import com.quavatro.cyvozo.business.tab.livepreview.util.DateUtil;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.widget.TipPopup;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

public class PkRoomManager extends PkEventAdapter {
    /**
     * Static, so it is shared by every instance; removeCallbacksAndMessages(null) in resetPlayer
     * drops every runnable pending on it, whichever instance posted it.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private PkMainContract.PkControlView pkViewPresenter;
    private PkWindowContract.PkWindowPresenter controlPresenter;
    private PkStateListener roomCallback;
    private PkMessageHandler eventListener;
    /**
     * Local PK phase: "other" when idle, "pk" after a start push, "penalty" after a result
     * countdown push. isPkTransition and isPenaltyTransition compare it with the server's status
     * to decide which animations still need playing.
     */
    private String status = "other";
    /**
     * -1 means the geometry is not known yet. dispatchLayout and dispatchVideoPosition need
     * playHeight > 0, and PkPollTask keeps retrying until both playerWidth and playHeight are
     * positive.
     */
    private int playHeight = -1, playTop = -1, videoHeight = -1, playerWidth = -1, playerLeft = -1;
    private boolean pking;
    private LiveModel liveModel;
    private CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Weak reference, so every get() may return null, and release clears it.
     */
    private final WeakReference<Activity> activityRef;
    private FrameLayout progressContainer;
    private boolean pkEnded = false;
    private PkGiftContainer giftContainer;
    private WeakReference<View> anchorView;
    /**
     * Multi-stream address from the server. When it is empty on a multi live model, the stream has
     * not been switched (isStreamPending); when it is non-empty on a multi live model, PK counts
     * as active (isPkActive).
     */
    private String mulAddr = null;
    private TipPopup tipPopup;
    private int windowTop;
    private PkPollTask delayedTask;

    /**
     * Presenters are created up front. resetPlayer runs before any callback or container is set,
     * so here it only ends the control presenter, clears the main handler and nulls mulAddr. The
     * listener is registered last, so pushes can arrive as soon as construction ends.
     */
    public PkRoomManager(LiveModel model, Activity activity) {
        liveModel = model;
        activityRef = new WeakReference<>(activity);
        controlPresenter = new PkStartPresenter2(liveModel, false);
        pkViewPresenter = new PkPresenter(liveModel, false);
        delayedTask = new PkPollTask();

        resetPlayer();
        registerEventListener();
    }

    public PkRoomManager setControlLayout(RoomPkWindowControlLayout controlLayout) {
        controlPresenter.attachLayout(controlLayout);
        return this;
    }

    public PkRoomManager setProgressContainer(FrameLayout pkProgressContainer) {
        progressContainer = pkProgressContainer;
        return this;
    }

    public boolean isPking() {
        return pking;
    }

    /**
     * Any earlier handler is unregistered first, so calling this twice never leaves two observers
     * delivering each event.
     */
    private void registerEventListener() {
        if (eventListener != null) {
            RoomMessageHub.getInstance().unregisterObserver(eventListener);
            eventListener = null;
        }
        eventListener = new PkMessageHandler();
        eventListener.setPkEventListener(this);
        RoomMessageHub.getInstance().registerObserver(eventListener);
    }

    /**
     * The UI start waits for the intro animation (animation_cd, or 10 s when it is 0), so the
     * server countdown is reduced by the same amount. For example, countdown 300 with animation_cd
     * 5 waits 5 s and shows 295. Opponent info and the stream switch are posted at once. Public
     * rooms stop after onReset; otherwise the delayed block starts the control presenter, plays
     * the animation and tip, and dispatches layout.
     */
    @Override
    public void onPkStart(final PKStartEntity pkStartEntity) {
        PkDebugHelper.logDebug("from link");
        setPking(true);
        status = "pk";
        if (null != pkStartEntity) {

            // Stored before the posted runnable runs, so loadStream sees it: a non-empty mul_addr
            // means no stream switch is requested.
            mulAddr = pkStartEntity.mul_addr;

            final long delayTime = pkStartEntity.animation_cd == 0 ? 10L : pkStartEntity.animation_cd;
            pkStartEntity.countdown -= delayTime;
            mainHandler.post(() -> {
                if (null != roomCallback && null != pkStartEntity.home && null != pkStartEntity.away) {
                    roomCallback.onOpponentChanged(pkStartEntity.away, pkStartEntity.home);
                    loadStream(pkStartEntity.stream_addr);
                }
            });

            if (liveModel != null && liveModel.isPublic()) {
                if (null != roomCallback) roomCallback.onReset();
                return;
            }

            mainHandler.postDelayed(() -> {
                if (null != roomCallback) {
                    Logger.error("Fragment startPK");
                    roomCallback.setPkRunning(true);
                }

                applyPkStart(pkStartEntity);

                showFirstBloodTip(pkStartEntity);

                dispatchLayout();
                dispatchVideoPosition();

            }, delayTime * 1000);
            // Reached only for non-public rooms, and runs without waiting for the delay.
            PkResourceManager.getInstance().loadResource(pkStartEntity.resource);
        }
    }

    /**
     * Forwards streamAddr to the room only while isStreamPending holds; otherwise the call does
     * nothing.
     */
    private void loadStream(String streamAddr) {
        if (isStreamPending()) {
            if (roomCallback != null) roomCallback.onMessage(streamAddr);
        }
    }

    private boolean isStreamPending() {
        return TextUtils.isEmpty(mulAddr) && LiveModelChecks.isMulti(liveModel);
    }

    private void applyPkStart(PKStartEntity pkStartEntity) {
        if (null != controlPresenter) {
            controlPresenter.handleStart(pkStartEntity);
        }
    }

    /**
     * Polls PK state once. delayTime is a mutable holder shared by the stages: computeDelay writes
     * it, the delay stage reads it, and buildStartEntity subtracts it from the countdown. The
     * chain stops with onReset when the server says no PK. It stops silently on a failed response
     * or in a public room. Otherwise the room gets opponent info and the stream at once, and the
     * PK UI after the computed delay.
     */
    public void checkPkStatus() {
        // Starts at 0, so a PK already past its intro is drawn without waiting.
        final DelayHolder<Long> delayTime = DelayHolder.of(0L);
        if (liveModel != null && liveModel.isPublic()) {
            if (null != roomCallback) roomCallback.onReset();
            return;
        }

        PkDebugHelper.logDebug("checkPkStatus");
        // This filter reads the pking flag that fetchPkInfo's doOnNext has just set from the
        // server status. The later delay(delayTime.get()) is evaluated inside concatMap, after
        // computeDelay has run, so it uses the updated value.
        Subscription subscribe = fetchPkInfo().filter(rsp -> {
            if (!isPking() && null != roomCallback) roomCallback.onReset();
            return isPking();
        }).filter(rsp -> rsp != null && rsp.isSuccess() && rsp.getData() != null)
                .map(ObjectResponse::getData)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(pkInfo -> {
                    // Updated before isPkActive and loadStream below, because both read it.
                    mulAddr = pkInfo.mul_addr;
                    roomCallback.onOpponentChanged(pkInfo.info.away, pkInfo.info.home);

                    // isPkActive is false when the model is not multi or the server gave no
                    // multi-stream address. The room is reset in that case, but setPkRunning(true)
                    // still follows.
                    if (!isPkActive()) {
                        roomCallback.onReset();
                    }

                    Logger.error("Fragment checkPkStatus");
                    roomCallback.setPkRunning(true);

                    loadStream(pkInfo.stream_addr);
                })
                .filter(rsp -> liveModel != null && !liveModel.isPublic())
                .doOnNext(pkInfo -> computeDelay(pkInfo, delayTime))
                .concatMap(pkInfo -> Observable.just(pkInfo).delay(delayTime.get(), TimeUnit.SECONDS))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(pkInfo -> {
                    // Runs on the main thread after the delay has elapsed.
                    handleUi(pkInfo, delayTime);
                })
                .doOnNext(this::playResource)
                .subscribe(new DefaultSubscriber<PKInfoEntity>("RoomUserPkManager  checkPkStatus"));

        // Kept so that release can cancel an unfinished poll through clear().
        subscriptions.add(subscribe);
    }

    private void playResource(PKInfoEntity pkInfoEntity) {
        PkResourceManager.getInstance().loadResource(pkInfoEntity.info.resource);
    }

    /**
     * Builds a start entity whose countdown is reduced by the applied delay and hands it to
     * handleEnd. It then posts the view update and the poll task, so both run after the current
     * main-thread work.
     */
    private void handleUi(PKInfoEntity pkInfo, DelayHolder<Long> delayTime) {
        PkDebugHelper.logDebug("handleUI");
        PKStartEntity pkStartEntity = buildStartEntity(pkInfo, delayTime);
        controlPresenter.handleEnd(pkStartEntity);

        mainHandler.post(() -> applyPkInfo(pkStartEntity, pkInfo));

        mainHandler.post(() -> delayedTask.run());
    }

    public void releaseControls() {
        if (null != controlPresenter) {
            controlPresenter.onResume();
        }
    }

    public PkRoomManager setAnchorView(View anchorView) {
        this.anchorView = new WeakReference<>(anchorView);
        return this;
    }

    public PkRoomManager setGiftContainer(PkGiftContainer giftContainer) {
        this.giftContainer = giftContainer;
        return this;
    }

    /**
     * Needs both an active PK and a known height; with playHeight still -1, nothing is sent.
     */
    private void dispatchVideoPosition() {
        if (roomCallback != null && isPkActive() && playHeight > 0) {
            roomCallback.onScoreChanged(playHeight, playTop);
        }
    }

    /**
     * Reads mulAddr, so once resetPlayer nulls it this returns false.
     */
    public boolean isPkActive() {
        return !TextUtils.isEmpty(mulAddr) && LiveModelChecks.isMulti(liveModel);
    }

    private void dispatchLayout() {
        if (roomCallback != null && playHeight > 0) {
            roomCallback.onProgressChanged(playerWidth, playHeight, playerLeft, playTop, videoHeight);
        }
    }

    /**
     * Changes the delay only when the server says "pk" and the local status is not yet "pk",
     * meaning the intro has not been played here. A zero animation_cd or pk_duration gives 1 s;
     * otherwise remainingAnimationTime decides. Every other case keeps 0.
     */
    private void computeDelay(PKInfoEntity pkInfo, DelayHolder<Long> delayTime) {
        if (isPkTransition(pkInfo)) {
            if (pkInfo.animation_cd == 0 || pkInfo.pk_duration == 0) {
                delayTime.set(1L);
            } else {
                long time = remainingAnimationTime(pkInfo);
                delayTime.set(time);
            }
        }
    }

    /**
     * Copies only the fields the presenters use. For example, a server countdown of 120 with a 3 s
     * delay gives 117.
     */
    private PKStartEntity buildStartEntity(PKInfoEntity pkInfo, DelayHolder<Long> delayTime) {
        PKStartEntity pkStartEntity = new PKStartEntity();
        PKInfoIncludeUser info = pkInfo.info;
        pkStartEntity.countdown = pkInfo.countdown - delayTime.get();
        pkStartEntity.home = info.home;
        pkStartEntity.away = info.away;
        pkStartEntity.mul_addr = pkInfo.mul_addr;
        pkStartEntity.areaid = pkInfo.areaid;
        return pkStartEntity;
    }

    /**
     * Skips restarting the control presenter once the local status is "penalty". The container is
     * emptied before views are added again, so repeated polls do not stack views. On a pk
     * transition, showFirstBloodTip replays its animation. On a penalty transition,
     * showStartAnimation, the result countdown (only when a result exists) and showResult with
     * false are shown; the pushed onPkResult passes true.
     */
    private void applyPkInfo(PKStartEntity pkStartEntity, PKInfoEntity pkInfo) {
        if (null != pkStartEntity) {
            if (!TextUtils.equals("penalty", status)) applyPkStart(pkStartEntity);

            String title = pkInfo.ratio;
            if (pkViewPresenter != null) {
                pkViewPresenter.showTitle(title);
            }
            if (progressContainer != null && null != pkViewPresenter) {
                progressContainer.removeAllViews();
                if (isPkTransition(pkInfo)) {
                    showFirstBloodTip(pkStartEntity);
                }
                if (isPenaltyTransition(pkInfo)) {
                    pkViewPresenter.showStartAnimation(progressContainer, pkStartEntity);
                    if (pkInfo.result != null) {
                        String cdStr = countdownText(pkInfo);
                        PKResultCDEntity cdEntity = new PKResultCDEntity(cdStr, pkStartEntity.countdown);
                        pkViewPresenter.showResultCountdown(cdEntity);
                    }
                    pkViewPresenter.showResult(pkInfo.result, false);
                }
            }
        }
    }

    /**
     * Plays the presenter's showEndAnimation into the container, then posts the tip check. The tip
     * shows for 30000 ms only when today's count allows it, the PK view is not visible and both
     * users' income is 0. Each display is recorded.
     */
    private void showFirstBloodTip(PKStartEntity pkStartEntity) {
        if (progressContainer != null && pkViewPresenter != null)
            pkViewPresenter.showEndAnimation(progressContainer, pkStartEntity);
        mainHandler.post(() -> {
            if (shouldShowFirstBloodTip() && !pkViewPresenter.isVisible()
                    && pkViewPresenter.getPresenter().getOpponentUser().getIncome() == 0
                    && pkViewPresenter.getPresenter().getCurrentUser().getIncome() == 0) {
                tipPopup = PkTipPopups.showTip(activityRef.get(), 30000, R.layout.popup_tip_one_line, anchorView.get(),
                        "首个礼物赠送20%PK值哟", true, R.drawable.pk_tip_green);
                markFirstBloodTipShown();
            }
        });
    }

    /**
     * The per-user cache value is a list of dates joined by '#'. Fewer than three entries allows
     * the tip: "d#d#" splits into 2 and passes, "d#d#d#" into 3 and fails, and an empty value
     * splits into 1 and passes.
     */
    private boolean shouldShowFirstBloodTip() {
        String showTimes = LocalCacheFactory.get("CONFIG_PK_FIRST_BLOOD_TIP" + UserManager.getInstance().getUid(), "").get();
        String[] split = showTimes.split("#");
        return split.length < 3;
    }

    /**
     * Appends today's formatted date and '#'. If the first stored entry is not today, the list is
     * cleared first, so the limit counts per day; for example, yesterday's "d1#d1#d1#" becomes
     * "d2#".
     */
    private void markFirstBloodTipShown() {
        LocalCacheFactory.DailyRecord showTimes = LocalCacheFactory.get("CONFIG_PK_FIRST_BLOOD_TIP" + UserManager.getInstance().getUid(), "");
        String times = showTimes.get();
        String stime = DateUtil.formatDate(System.currentTimeMillis() / 1000);
        if (!TextUtils.equals(times.split("#")[0], stime)) times = "";
        showTimes.set(times + stime + "#");
    }

    /**
     * A winner of 0 selects the tie text; any other value selects the penalty text.
     */
    private String countdownText(PKInfoEntity resultEntity) {
        return resultEntity.result.winner == 0 ? ResourceUtils.getString(R.string.pk_result_countdown_tie)
                : ResourceUtils.getString(R.string.pk_result_countdown_penalty);
    }

    /**
     * Remaining intro is animation_cd minus the time already played (pk_duration - countdown),
     * with 1 as the floor. For example, with animation_cd 10 and pk_duration 300, countdown 295
     * gives 5 s and countdown 280 gives 1 s.
     */
    private long remainingAnimationTime(PKInfoEntity pkInfo) {
        return pkInfo.animation_cd - (pkInfo.pk_duration - pkInfo.countdown) <= 0
                ? 1L : pkInfo.animation_cd - (pkInfo.pk_duration - pkInfo.countdown);
    }

    /**
     * True only when the server has reached "penalty" and the local status has not.
     */
    private boolean isPenaltyTransition(PKInfoEntity resultEntity) {
        return TextUtils.equals("penalty", resultEntity.status)
                && !TextUtils.equals("penalty", status);
    }

    /**
     * True only when the server says "pk" and the local status has not been set to "pk".
     */
    private boolean isPkTransition(PKInfoEntity resultEntity) {
        return TextUtils.equals("pk", resultEntity.status)
                && !TextUtils.equals("pk", status);
    }

    /**
     * With no live model or creator, this returns an empty observable and checkPkStatus emits
     * nothing. A failed or empty response triggers onPunish and then onReset and is dropped. A
     * good response sets pking to true for any server status other than "other".
     */
    private Observable<ObjectResponse<PKInfoEntity>> fetchPkInfo() {
        return null != liveModel && liveModel.creator != null ?
               Observable.just(liveModel)
                       .flatMap(liveModel -> RoomPkNetManager.getPkInfo(liveModel.id, liveModel.creator.id))
                       .observeOn(AndroidSchedulers.mainThread())
                       .filter(rsp -> {
                           boolean pass = rsp != null && rsp.success && rsp.getData() != null;
                           if (!pass && null != roomCallback) {
                               roomCallback.onPunish();
                               roomCallback.onReset();
                           }
                           return pass;
                       })
                       .doOnNext(rsp -> {
                           PKInfoEntity resultEntity = rsp.getData();
                           setPking(!TextUtils.equals("other", resultEntity.status));
                           PkDebugHelper.logDebug("pkinfo: " + resultEntity.mul_addr + " " + liveModel.stream_addr);
                       }) :
                               Observable.empty();
    }

    public void setScrollPosition(@Px int x, @Px int y) {
        if (progressContainer != null) {
            progressContainer.scrollTo(x, y);
        }
    }

    /**
     * Geometry is stored only when the player is at least as wide as the screen. Narrower sizes
     * are ignored, and the earlier values, or -1, stay in place.
     */
    public void setVideoPosition(int playerHeight, int playTop, int videoHeight, int playerWidth, int playerLeft) {
        PkDebugHelper.logDebug("setVideoPositionInfo: playerWidth:" + playerWidth + "playerHeight: " + playerHeight);
        if (playerWidth >= ResourceUtils.getScreen().getWidth()) {
            this.playHeight = playerHeight;
            this.playTop = playTop;
            this.videoHeight = videoHeight;
            this.playerWidth = playerWidth;
            this.playerLeft = playerLeft;
        }
    }

    /**
     * While PK is active, the presenter receives the full screen width instead of the given width.
     */
    public void setPlayerLayout(int width, int height, int left, int top) {
        if (pkViewPresenter != null) {
            if (isPkActive()) {
                pkViewPresenter.setScreenSize(ResourceUtils.getScreen().getWidth(), height, left, top);
            } else {
                pkViewPresenter.setScreenSize(width, height, left, top);
            }
        }
    }

    private void setPking(boolean PKing) {
        this.pking = PKing;
    }

    public PkRoomManager setRoomCallback(PkStateListener roomCallback) {
        this.roomCallback = roomCallback;
        return this;
    }

    /**
     * Idle means there is no control presenter or it reports no PK.
     */
    public boolean isPresenterIdle() {
        return null == controlPresenter || !controlPresenter.isPking();
    }

    // pk相关监听
    @Override
    public void onPkRewards(List<PKReward> pkRewards) {
        setPking(true);

        if (pkViewPresenter != null || pkRewards != null)
            mainHandler.post(() -> pkViewPresenter.showRewards(pkRewards));
    }

    /**
     * Setting "penalty" makes later polls skip applyPkStart and makes isPenaltyTransition false,
     * so the penalty views are not replayed.
     */
    @Override
    public void onResultCountdown(PKResultCDEntity countdown) {
        setPking(true);

        if (countdown != null) {
            status = "penalty";
            mainHandler.post(() -> {
                if (pkViewPresenter != null) pkViewPresenter.showResultCountdown(countdown);
            });
        }
    }

    @Override
    public void onPkResult(PKResultEntity pkResultEntity) {
        if (pkResultEntity != null) {
            mainHandler.post(() -> {
                if (pkViewPresenter != null) pkViewPresenter.showResult(pkResultEntity, true);
            });
        }
    }

    /**
     * status and pking are cleared at once, on the calling thread, so checks see the idle state
     * right away. The view reset is posted to the main thread. Its resetPlayer also drops a
     * delayed start that has not fired yet and nulls mulAddr.
     */
    @Override
    public void onPkEnd(PKEndEntity pkEndEntity) {
        status = "other";
        setPking(false);

        mainHandler.post(() -> {
            resetPlayer();
            pauseControls();
            pkEnded = true;
            if (null != roomCallback) roomCallback.onCountdown();
        });
    }

    @Override
    public void onRankingList(PKRankingListModel entity) {
        mainHandler.post(() -> {
            if (pkViewPresenter != null) {
                pkViewPresenter.showRankingList(entity);
            }
        });
    }

    @Override
    public void onRatio(String text) {
        mainHandler.post(() -> {
            if (pkViewPresenter != null) pkViewPresenter.showError(text);
        });
    }

    @Override
    public void onRatioUpdate(String text) {
        mainHandler.post(() -> {
            if (pkViewPresenter != null) pkViewPresenter.showTitle(text);
        });
    }

    /**
     * The first-blood push also dismisses the tip that showFirstBloodTip may have shown.
     */
    @Override
    public void onFirstBlood(PKFirstBloodEntity pkFirstBlood) {
        mainHandler.post(() -> {
            if (null != pkViewPresenter) {
                pkViewPresenter.showFirstBlood(pkFirstBlood);
            }
            dismissTip(tipPopup);
        });
    }

    /**
     * Dismisses only while the activity exists and is not finishing. isDestroyed is available from
     * API 17, so older versions check only isFinishing.
     */
    private void dismissTip(TipPopup tipPopup) {
        if (tipPopup != null && activityRef.get() != null && !activityRef.get().isFinishing()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && !activityRef.get().isDestroyed()) {
                tipPopup.dismiss();
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                tipPopup.dismiss();
            }
        }
    }

    @Override
    public void onStreak(PKStreakEntity data) {
        mainHandler.post(() -> {
            if (null != pkViewPresenter) {
                pkViewPresenter.showStreak(data);
            }
        });
    }

    /**
     * The superclass handling runs first, then the gift ranking is posted into the gift container.
     */
    @Override
    public void onResultSummary(PKResultEntity result, PKResultCDEntity mySelf, PKStreakEntity winStreak, PKSubRankingMedalEntity medal) {
        super.onResultSummary(result, mySelf, winStreak, medal);
        mainHandler.post(() -> {
            if (null != pkViewPresenter) {
                pkViewPresenter.showGiftRanking(giftContainer, result, mySelf, winStreak, medal);
            }
        });
    }

    /**
     * On API 19 and up the container is cleared only while attached; on older versions it is
     * cleared without that check. Exceptions are printed, not thrown. It then ends the control
     * presenter and drops all pending main-handler work. If a multi room never received a
     * multi-stream address, the room is sent the model's own stream_addr. Finally mulAddr is
     * nulled, so isPkActive becomes false.
     */
    private void resetPlayer() {
        if (progressContainer != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    if (progressContainer.isAttachedToWindow()) {
                        progressContainer.removeAllViews();
                    }
                } else {
                    progressContainer.removeAllViews();
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        if (null != controlPresenter) {
            controlPresenter.onEnd();
        }

        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }

        if (roomCallback != null && isStreamPending()) {
            roomCallback.onMessage(liveModel.stream_addr);
        }

        mulAddr = null;
    }

    public void pauseControls() {
        if (null != controlPresenter) {
            controlPresenter.onPause();
        }
    }

    /**
     * Notifies the room, stops the poll task, hides the PK view, cancels pending polls and
     * unregisters the message handler. It then clears the activity reference, closes the gift
     * container and runs resetPlayer. delayedTask is null afterwards.
     */
    public void release() {
        if (null != roomCallback) roomCallback.onCountdown();

        mainHandler.removeCallbacks(delayedTask);
        delayedTask = null;

        if (null != pkViewPresenter) pkViewPresenter.hideView();

        if (null != subscriptions) subscriptions.clear();

        if (null != eventListener) RoomMessageHub.getInstance().unregisterObserver(eventListener);
        eventListener = null;

        if (null != activityRef) activityRef.clear();

        if (giftContainer != null) giftContainer.cancelAndDismiss();

        resetPlayer();
    }

    public void setWindowTop(int windowTop) {
        this.windowTop = windowTop;
    }

    public int getWindowTop() {
        return windowTop;
    }

    // Re-posts itself on the main thread until the video position is known, then lays out the PK views.
    private class PkPollTask implements Runnable {

        /**
         * Created once in the constructor and never reset, so after the first successful run,
         * later runs lay out at once without waiting.
         */
        private boolean finished = false;

        @Override
        public void run() {
            // While either dimension is 0 or less, it calls onMatchEnd and re-posts itself at the
            // end of the main queue. It keeps retrying until setVideoPosition stores positive
            // sizes, or until removeCallbacksAndMessages or removeCallbacks drops it.
            if (!isFinished() && (playerWidth <= 0 || playHeight <= 0)) {
                if (roomCallback != null) roomCallback.onMatchEnd();
                mainHandler.post(this);
                return;
            }

            dispatchLayout();

            dispatchVideoPosition();

            // Set only after layout has been dispatched once with known geometry.
            finished = true;
        }

        boolean isFinished() {
            return finished;
        }
    }
}
