/*
 * Drives the in-room PK display: a PkMessageHandler registered on RoomMessageHub feeds PK events
 * into this adapter, which forwards them, mostly through a static main-looper Handler, to a
 * window, a panel and a tip presenter, a gift container and the room callback. It is built with
 * the context and live model, then wired with chained setters for the decor container, window
 * layout, tip view, gift container, video manager and room callback. pkRunning and currentPkStart
 * are set by onPkStart and read by onTip, breakPk and showExitDialog; onPkEnd only clears
 * pkRunning. A start is displayed five seconds after it arrives, and breakPk cancels that pending
 * display, unregisters the handler and tears down views and subscriptions.
 */
package com.quavatro.cyvozo.business.room.roompk.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.entity.live.PKRankingListModel;
import com.quavatro.cyvozo.business.room.message.RoomMessageHub;
import com.quavatro.cyvozo.business.room.roompk.PkMessageHandler;
import com.quavatro.cyvozo.business.room.roompk.listener2.PkRoomListener;
import com.quavatro.cyvozo.business.room.roompk.contract.PkMainContract;
import com.quavatro.cyvozo.business.room.roompk.contract.TipContract;
import com.quavatro.cyvozo.business.room.roompk.contract.PkWindowContract;
import com.quavatro.cyvozo.business.room.roompk.entity.PKBetInviteEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.PKBetRespEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.PKEndEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.PKFirstBloodEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.PKResultCDEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.PKResultEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.PKReward;
import com.quavatro.cyvozo.business.room.roompk.entity.PKStartEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.PKStreakEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.PKSubRankingMedalEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.PushAddressChangeEntity;
import com.quavatro.cyvozo.business.room.roompk.listener.PkEventAdapter;
import com.quavatro.cyvozo.business.room.roompk.model.PKNetRepository;
import com.quavatro.cyvozo.business.room.roompk.presenter.PkPresenter;
import com.quavatro.cyvozo.business.room.roompk.presenter.PkStartPresenter;
import com.quavatro.cyvozo.business.room.roompk.presenter.RoomPKTipPresenter;
import com.quavatro.cyvozo.business.room.roompk.resource.PkResourceManager;
import com.quavatro.cyvozo.business.room.roompk.util.PkDebugHelper;
import com.quavatro.cyvozo.business.room.roompk.util.PkTracker;
import com.quavatro.cyvozo.business.room.roompk.ui.RoomPKTipView;
import com.quavatro.cyvozo.business.room.roompk.ui.RoomPkWindowControlLayout;
import com.quavatro.cyvozo.business.room.roompk.ui.dialog.PkDialogHelper;
import com.quavatro.cyvozo.business.room.roompk.ui.view.gift.PkGiftContainer;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.meelivevideo.VideoManager;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

public class RoomPkManager extends PkEventAdapter {

    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    private LiveModel liveModel;
    private Context context;
    private PkMessageHandler pkRoomListener;
    /**
     * Holds effect-path subscriptions from onResource and is passed to the exit dialog; after
     * breakPk unsubscribes it, anything added later is unsubscribed immediately by
     * CompositeSubscription.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * True from onPkStart until onPkEnd; gates onTip and the break request in breakPk.
     */
    private boolean pkRunning;
    private FrameLayout decorContainer;
    private PkWindowContract.PkWindowPresenter windowPresenter;
    private PkMainContract.PkControlView panelPresenter;
    private TipContract.TipPresenter tipPresenter;
    private PkRoomListener roomCallback;
    private PkGiftContainer giftContainer;
    private VideoManager videoManager;
    /**
     * Last start entity received and never cleared here; breakPk and showExitDialog depend on it.
     */
    private PKStartEntity currentPkStart;
    /**
     * Kept so breakPk can remove the delayed start display before it runs.
     */
    private Runnable pendingStart;

    /**
     * Presenters are created before any view is attached, so resetViews here only affects them;
     * the setters must follow for anything to appear on screen.
     */
    public RoomPkManager(Context context, LiveModel liveModel) {
        this.context = context;
        this.liveModel = liveModel;
        initRoomListener();
        windowPresenter = new PkStartPresenter(liveModel, true);
        panelPresenter = new PkPresenter(liveModel, true);
        tipPresenter = new RoomPKTipPresenter();
        resetViews();
    }

    public RoomPkManager setGiftContainer(PkGiftContainer giftContainer) {
        this.giftContainer = giftContainer;
        return this;
    }

    public RoomPkManager setWindowControlLayout(RoomPkWindowControlLayout windowLayout) {
        // windowPresenter is created in the constructor, so this setter can be called right after
        // construction.
        this.windowPresenter.attachLayout(windowLayout);
        return this;
    }


    public RoomPkManager setDecorContainer(FrameLayout decorContainer) {
        this.decorContainer = decorContainer;
        return this;
    }

    public RoomPkManager setPkTipView(RoomPKTipView tipView) {
        this.tipPresenter.attachTipView(tipView);
        return this;
    }

    public boolean isPkRunning() {
        return pkRunning;
    }


    private void initRoomListener() {
        if (pkRoomListener != null) {
            RoomMessageHub.getInstance().unregisterObserver(pkRoomListener);
            pkRoomListener = null;
        }
        pkRoomListener = new PkMessageHandler();
        // the PK's own events (start, income, result, end, push address); invites go to PkDialogController
        pkRoomListener.setPkEventListener(this);
        RoomMessageHub.getInstance().registerObserver(pkRoomListener);
    }

    @Override
    public void onPkStart(PKStartEntity startEntity) {
        // Set even for a null entity, though nothing else happens in that case.
        pkRunning = true;
        if (startEntity != null) {
            currentPkStart = startEntity;
            // The display is deferred by 5000 ms while resources load, and handleStart then
            // subtracts 5 from countdown to account for the wait, e.g. 300 becomes 295.
            pendingStart = () -> handleStart(startEntity);
            mainHandler.postDelayed(pendingStart, 5000);
            PkResourceManager.getInstance().loadResource(startEntity.resource);
            PkTracker.trackPkStart(startEntity);
        }
    }

    /**
     * Runs on the main thread from the delayed post: ends any earlier window state before starting
     * the new one, shows the start animation and possible penalty only when a decor container is
     * set, and tells the room callback which push address to use.
     */
    private void handleStart(PKStartEntity startEntity) {
        windowPresenter.handleEnd(startEntity);
        if (windowPresenter != null) {
            windowPresenter.handleStart(startEntity);
        }
        // Mutates the entity that is also currentPkStart, so later readers such as the exit dialog
        // see the adjusted countdown.
        startEntity.countdown -= 5L;
        if (canShowPk()) {
            panelPresenter.showEndAnimation(decorContainer, startEntity);
            maybeShowPenalty(startEntity);
        }
        if (roomCallback != null) {
            if (startEntity.isPKUserEntityLegal()) {
                // The home side's push address is used when the logged-in user is home, otherwise
                // the away side's; both sides are always passed as away, then home.
                if (startEntity.home.getUid() == UserManager.getInstance().getUid())
                    roomCallback.onPkStart(startEntity.home.getPush_addr(), startEntity.away, startEntity.home);
                else
                    roomCallback.onPkStart(startEntity.away.getPush_addr(), startEntity.away, startEntity.home);
            }
            // The button icon switches to end_pk with score 0 whenever a callback is set, even
            // when the user check fails.
            roomCallback.onScoreUpdate(0, R.drawable.end_pk, false);
        }
    }

    // Only when the inviter is on neither side of this PK
    private void maybeShowPenalty(PKStartEntity startEntity) {
        if (startEntity.isPKUserEntityLegal() && isOutsidePk(startEntity)) {
            panelPresenter.pause();
        }
    }

    private boolean canShowPk() {
        return decorContainer != null && panelPresenter != null;
    }

    /**
     * Compares the repository's inviter id with both sides' ids and returns true only when it
     * matches neither.
     */
    private boolean isOutsidePk(PKStartEntity pkStartEntity) {
        int inviterId = PKNetRepository.getInstance().getInviterId();
        return inviterId != pkStartEntity.away.id && inviterId != pkStartEntity.home.id;
    }


    @Override
    public void onPkRewards(List<PKReward> rewards) {
        if (panelPresenter != null || rewards != null) {
            mainHandler.post(() -> {
                panelPresenter.showRewards(rewards);
            });
        }
    }


    @Override
    public void onResultCountdown(PKResultCDEntity model) {
        if (model != null) {
            mainHandler.post(() -> {
                if (panelPresenter != null) {
                    panelPresenter.showResultCountdown(model);
                }
            });
        }
    }


    @Override
    public void onPkResult(PKResultEntity result) {
        if (result != null) {
            mainHandler.post(() -> {
                if (panelPresenter != null) {
                    panelPresenter.showResult(result, true);
                }
            });
        }

    }

    @Override
    public void onPkEnd(PKEndEntity pkEndEntity) {
        // Tracking and the pkRunning update happen on the calling thread, while the view reset and
        // callbacks run later on the main thread; currentPkStart is kept.
        PkTracker.trackPkEnd(pkEndEntity);
        pkRunning = false;
        mainHandler.post(() -> {
            resetViews();
            // onPkFinish and the icon reset to pk_bottom_btn happen only for a non-null entity;
            // views are reset in every case.
            if (pkEndEntity != null && roomCallback != null) {
                roomCallback.onPkFinish();
                roomCallback.onScoreUpdate(0, R.drawable.pk_bottom_btn, false);
            }
        });
    }

    @Override
    public void onPushAddressChange(PushAddressChangeEntity pushAddressChangeEntity) {
        // Requires a non-empty publish_addr. roomCallback is used directly, so it must be set
        // before such an event arrives.
        if (pushAddressChangeEntity != null && !TextUtils.isEmpty(pushAddressChangeEntity.publish_addr)) {
            mainHandler.post(() -> {
                roomCallback.onPushAddressChange(pushAddressChangeEntity);
            });

        }

    }


    @Override
    public void onBetInvite(PKBetInviteEntity entity) {
        mainHandler.post(() -> {
            if (panelPresenter != null)
                panelPresenter.showBetInvite(entity);
        });
    }


    @Override
    public void onRankingList(PKRankingListModel entity) {
        mainHandler.post(() -> {
            if (panelPresenter != null)
                panelPresenter.showRankingList(entity);
        });
    }

    @Override
    public void onBetResponse(PKBetRespEntity entity) {
        mainHandler.post(() -> {
            if (panelPresenter != null)
                panelPresenter.showBetResponse(entity);
        });
    }

    @Override
    public void onPkMessage(String ratioText) {
        mainHandler.post(() -> {
            if (panelPresenter != null) {
                panelPresenter.showError(ratioText);
            }
        });
    }

    @Override
    public void onContent(String errorText) {
        mainHandler.post(() -> {
            if (panelPresenter != null)
                panelPresenter.showMessage(errorText);
        });
    }

    @Override
    public void onRatioUpdate(String ratioText) {
        mainHandler.post(() -> {
            if (panelPresenter != null) {
                panelPresenter.showTitle(ratioText);
            }
        });
    }

    @Override
    public void onFirstBlood(PKFirstBloodEntity pkFirstBlood) {
        mainHandler.post(() -> {
            if (panelPresenter != null) {
                panelPresenter.showFirstBlood(pkFirstBlood);
            }
        });
    }


    @Override
    public void onTip(String tipText, String type) {
        // Tips are shown only while a PK runs; type "pk" waits 5000 ms, the same delay as the
        // start display, and any other type posts with no delay.
        if (tipText != null && pkRunning)
            mainHandler.postDelayed(() -> {
                if (tipPresenter != null) {
                    tipPresenter.updateTip(tipText);
                }
            }, TextUtils.equals("pk", type) ? 5000 : 0);
    }


    public void setRoomCallback(PkRoomListener roomCallback) {

        this.roomCallback = roomCallback;
    }


    /**
     * Idle when there is no window presenter or it reports that no PK is in progress.
     */
    public boolean isPresenterIdle() {
        return windowPresenter == null || !windowPresenter.isPking();
    }

    /**
     * Clears everything added to the decor container, ends and pauses the window presenter and
     * hides the tip; called at construction, on PK end and on break.
     */
    private void resetViews() {
        if (decorContainer != null) {
            decorContainer.removeAllViews();
        }
        if (windowPresenter != null) {
            windowPresenter.onEnd();
            windowPresenter.onPause();
        }
        if (tipPresenter != null) tipPresenter.dismissTip();
    }


    public void clearTips() {
        if (tipPresenter != null) tipPresenter.dismissTip();
    }


    /**
     * Sends the break request only while a PK runs with a known start, then tears down: cancels
     * the pending start display, unregisters from the hub, resets views, unsubscribes effect
     * lookups, hides the panel and dismisses gifts. Nothing here re-registers the handler, so
     * events stop for good.
     */
    public void breakPk() {
        if (pkRunning && liveModel != null && currentPkStart != null) {
            RoomPkNetManager.breakPk(liveModel.id, String.valueOf(currentPkStart.pkid))
                    .subscribe(new DefaultSubscriber(" RoomHostPkManager pkBreak"));
        }
        if (pendingStart != null) mainHandler.removeCallbacks(pendingStart);
        if (pkRoomListener != null) {
            RoomMessageHub.getInstance().unregisterObserver(pkRoomListener);
            pkRoomListener = null;
        }
        resetViews();
        if (subscriptions != null) subscriptions.unsubscribe();
        if (panelPresenter != null)
            panelPresenter.hideView();
        if (giftContainer != null) {
            giftContainer.cancelAndDismiss();
        }
        videoManager = null;
    }

    public void showExitDialog(boolean fromBackPressed, boolean isFinishLive) {
        // Does nothing unless context, callback, live model and a start entity are all present.
        if (isPkInvalid()) return;
        boolean isPenal = panelPresenter != null && panelPresenter.isVisible();
        // The message is chosen by two flags, whether leaving ends the live session and whether
        // the panel is visible, giving four texts: two literals and two string resources.
        PkDialogHelper.showExitPkDialog(fromBackPressed,
                isFinishLive,
                isFinishLive
                        ? isPenal ? "正在参与PK中，确认强制退出直播间？" : ResourceUtils.getString(R.string.pk_force_out_room)
                        : isPenal ? "正在参与PK中，确认结束PK？" : ResourceUtils.getString(R.string.pk_force_break),
                context,
                liveModel,
                currentPkStart,
                roomCallback,
                subscriptions);
    }

    private boolean isPkInvalid() {
        return context == null ||
                roomCallback == null ||
                liveModel == null ||
                currentPkStart == null;
    }

    public RoomPkManager setVideoManager(VideoManager videoManager) {
        this.videoManager = videoManager;
        return this;
    }

    @Override
    public void onResource(String protocol, String url) {
        PkDebugHelper.logDebug("onPenaltyFaceAnim: " + url);
        // Looks up the effect path for url and delivers it on the main thread to the video manager
        // captured at this call, through EffectPathSetter; the subscription is kept so breakPk can
        // cancel it.
        subscriptions.add(PkResourceManager.getInstance().getEffectPath(url).observeOn(AndroidSchedulers.mainThread()).subscribe(EffectPathSetter.create(videoManager)));
    }

    @Override
    public void onStreak(PKStreakEntity data) {
        // data must be non-null, because it is logged before the post.
        PkDebugHelper.logDebug("onSendStreaks: " + data.toString());
        mainHandler.post(() -> {
            if (panelPresenter != null) {
                panelPresenter.showStreak(data);
            }
        });
    }


    @Override
    public void onResultSummary(PKResultEntity pkResultEntity, PKResultCDEntity pkResultCDEntity, PKStreakEntity pkStreakEntity, PKSubRankingMedalEntity medalEntity) {
        // The superclass handler runs first; the panel then shows the gift ranking in the gift
        // container, which may still be null if setGiftContainer was never called.
        super.onResultSummary(pkResultEntity, pkResultCDEntity, pkStreakEntity, medalEntity);
        mainHandler.post(() -> {
            if (panelPresenter != null) {
                panelPresenter.showGiftRanking(giftContainer, pkResultEntity, pkResultCDEntity, pkStreakEntity, medalEntity);
            }
        });
    }


}
