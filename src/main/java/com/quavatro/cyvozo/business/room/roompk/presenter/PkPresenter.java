/*
 * Drives the PK battle overlay. It owns a PKBattleModel holding users, rewards, scores and MVP
 * selections, and creates the RoomPkDecorView that renders them. showStartAnimation builds and
 * attaches the view, and most display calls do nothing while pkView is null. hideView resets and
 * drops the view, refreshes the model and unsubscribes pending requests. Requests for the prize
 * pool, bet ratio, bet reply, bet doc and bet switch are collected in one CompositeSubscription,
 * and several pass through responseFilter. First-blood text, MVP and countdown assets are read
 * from the PkResourceManager singleton.
 */
package com.quavatro.cyvozo.business.room.roompk.presenter;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.business.room.entity.live.PKRankingListModel;
import com.quavatro.cyvozo.business.room.roompk.contract.PkMainContract;
import com.quavatro.cyvozo.business.room.roompk.entity.PKBetInviteEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.PKBetRespEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.PKFirstBloodEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.PKResourceBean;
import com.quavatro.cyvozo.business.room.roompk.entity.PKResultCDEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.PKResultEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.PKReward;
import com.quavatro.cyvozo.business.room.roompk.entity.PKStartEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.PKStreakEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.PKSubRankingMedalEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.PKUserInfo;
import com.quavatro.cyvozo.business.room.roompk.manager.RoomPkNetManager;
import com.quavatro.cyvozo.business.room.roompk.model.PKBattleModel;
import com.quavatro.cyvozo.business.room.roompk.resource.PkResourceManager;
import com.quavatro.cyvozo.business.room.roompk.ui.RoomPkDecorView;
import com.quavatro.cyvozo.business.room.roompk.ui.view.gift.PkGiftContainer;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.switchinfo.SwitchInfoApi;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLivePkContribution;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

public class PkPresenter implements PkMainContract.PkControlView {

    private PkMainContract.PkResultView pkView;
    private PkMainContract.PkDataPresenter model;

    /**
     * isVisible returns this flag. showResultCountdown sets it to true, and showEndAnimation or
     * setPenal changes it.
     */
    private boolean penal = false;
    private CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * Holds the last entity given to showStartAnimation. refresh reads its areaid and does nothing
     * while it is null.
     */
    private PKStartEntity startEntity;

    /**
     * The model is built here from the room and host flag, so it exists for this object's whole
     * lifetime. pkView is created only by showStartAnimation or showGiftRanking.
     */
    public PkPresenter(LiveModel liveModel, boolean isHost) {
        this.model = new PKBattleModel(liveModel, isHost);
    }


    @Override
    public PkMainContract.PkDataPresenter getPresenter() {
        return model;
    }

    @Override
    public void showRewards(List<PKReward> pkRewards) {

        // Rewards go into the model even when no view exists. The score is redrawn only when a
        // view does exist.
        model.setRewards(pkRewards);
        if (pkView != null) {
            pkView.updateScore(model.getOpponentUser(), model.getCurrentUser(), model.getIncomeProportion());
        }
    }

    @Override
    public void showEndAnimation(FrameLayout container, PKStartEntity pkStartEntity) {

        // Clears the flag first, then rebuilds the whole overlay when an entity is given. A null
        // entity only resets the flag.
        setPenal(false);
        if (pkStartEntity != null) {
            showStartAnimation(container, pkStartEntity);
        }
    }

    @Override
    public void showStartAnimation(FrameLayout container, PKStartEntity pkStartEntity) {

        // Needs a non-null entity and container. Users are set on the model before showScore, so
        // the score shows this round's pair. removeAllViews keeps a single decor view in the
        // container, and any earlier view is replaced, not reused.
        startEntity = pkStartEntity;
        model.setPkUsers(pkStartEntity.home, pkStartEntity.away);
        pkView = new RoomPkDecorView(container.getContext());
        container.removeAllViews();
        container.setVisibility(View.VISIBLE);
        container.addView((View) pkView);
        pkView.setCountDownTime(pkStartEntity.countdown);
        pkView.setPresenter(this);
        pkView.showScore(model.getCurrentUser(), model.getOpponentUser(), model.getIncomeProportion());
        pkView.showPkStart(pkStartEntity);
        pkView.hideResult();
    }

    @Override
    public void hideView() {

        if (pkView != null) {
            // After this, display calls are skipped until showStartAnimation builds a new view.
            pkView.onResultReset();
        }
        pkView = null;

        if (model != null) {
            model.refreshPk();
        }

        if (subscriptions != null) {
            // unsubscribe(), unlike clear(), leaves the composite unsubscribed. RxJava 1 then
            // unsubscribes any subscription added to it at once.
            subscriptions.unsubscribe();
        }
    }

    @Override
    public void showResultCountdown(PKResultCDEntity entity) {
        // Marks the result phase before the countdown is shown, so isVisible turns true even with
        // no view.
        setPenal(true);
        if (pkView != null) {
            pkView.showResultCountdown(entity);
        }
    }

    @Override
    public void showResult(PKResultEntity pkResultEntity, boolean isFromLink) {

        if (pkView != null) {
            pkView.showResult(pkResultEntity, isFromLink);
        }
    }

    @Override
    public void setScreenSize(int width, int height, int offsetW, int offsetH) {
        if (pkView != null) {
            pkView.setRealWH(width, height, offsetW, offsetH);
        }
    }

    @Override
    public boolean isVisible() {
        return penal;
    }

    public void setPenal(boolean b) {
        this.penal = b;
    }

    /**
     * Passes only a non-null, successful response with data. A non-null failure, or success with
     * null data, shows its error message as a toast and returns false. A null response is dropped
     * silently.
     */
    private Func1<ObjectResponse, Boolean> responseFilter = new Func1<ObjectResponse, Boolean>() {
        @Override
        public Boolean call(ObjectResponse rsp) {
            if (rsp != null) {
                if (rsp.getData() != null && rsp.success) {
                    return true;
                } else {
                    ToastUtils.showToast(rsp.getErrorMessage());
                }
            }
            return false;
        }
    };

    @Override
    public void clear() {
        // Requests the prize pool for the room creator and the current uid, then shows it on the
        // view. filter comes before observeOn, so any error toast is raised on the thread the
        // source emits on.
        subscriptions.add(model
                .loadPrizePool(model.getLiveModel().creator.id, UserManager.getInstance().getUid())
                .filter(responseFilter)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(rspInkeDefault -> {
                    if (pkView != null) {
                        pkView.showPrizePool(rspInkeDefault.getData());
                    }
                }).subscribe(new DefaultSubscriber("请求PK对赌奖金池")));
    }

    @Override
    public void showPkCount(Integer checkedRatio) {
        // Sends the chosen ratio through loadPkInfo. On success it only toasts, and the view is
        // not touched.
        subscriptions.add(model
                .loadPkInfo(checkedRatio)
                .filter(responseFilter)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(rspInkeDefault -> ToastUtils.showToast("发送成功"))
                .subscribe(new DefaultSubscriber("设置对赌比例")));
    }

    @Override
    public void showBetInvite(PKBetInviteEntity entity) {
        if (pkView != null) {
            pkView.showBetInvite(entity);
        }
    }

    @Override
    public void showRankingList(PKRankingListModel entity) {
        if (pkView != null) {
            pkView.showRankingList(entity);
        }
    }

    @Override
    public void showPair(String ratio, String reply) {
        subscriptions.add(
                model.requestPk(ratio, reply).filter(responseFilter)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext(rspInkeDefault -> {
                            // The reply is matched ignoring case. "agree" and "reject" each get a
                            // toast, and any other reply succeeds silently.
                            if ("agree".equalsIgnoreCase(reply)) {
                                ToastUtils.showToast("同意");
                            } else if ("reject".equalsIgnoreCase(reply)) {
                                ToastUtils.showToast("拒绝");
                            }
                        }).subscribe(new DefaultSubscriber("回应赌注"))
        );
    }

    @Override
    public void showBetResponse(PKBetRespEntity entity) {
        if (pkView != null) {
            pkView.showBetResponse(entity);
        }
    }

    @Override
    public void showMessage(String content) {

        if (TextUtils.isEmpty(content)) {
            return;
        }
        ToastUtils.showToast(content);
    }

    @Override
    public void showError(String msg) {
        // Errors go to the view's own message display, unlike showMessage, which toasts and
        // ignores empty text.
        if (pkView != null) {
            pkView.showMessage(msg);
        }
    }

    @Override
    public void pause() {
        if (pkView != null) {
            // Only hides the view's content. The view and subscriptions are kept.
            pkView.hideAll();
        }
    }

    @Override
    public void resume() {
        // Here filter follows observeOn, so responseFilter's toast runs on the main thread before
        // the bet doc reaches the view.
        subscriptions.add(model
                .loadBetDoc()
                .observeOn(AndroidSchedulers.mainThread())
                .filter(responseFilter).doOnNext(rspInkeDefault -> pkView.showBetDoc(rspInkeDefault.getData()))
                .subscribe(new DefaultSubscriber("getPKBetDoc")));
    }

    @Override
    public void showTitle(String title) {
        // Stores the string as the model's PK id, which getPkTitle returns. It is separate from
        // getPkId below, which reads a resource.
        model.setPkId(title);
    }

    @Override
    public String getPkTitle() {
        return model.getPkId();
    }

    @Override
    public void onRankingClick() {
        // Sends a contribution track with the room id and the opponent's uid, both as strings.
        TrackLivePkContribution track = new TrackLivePkContribution();
        track.live_id = String.valueOf(model.getLiveModel().id);
        track.live_uid = String.valueOf(model.getOpponentUser().getUid());
        Trackers.sendTrackData(track);
    }

    @Override
    public void refresh() {

        // Requests the bet switch only after a start entity exists and its areaid is neither 5 nor
        // 1. Otherwise nothing happens.
        if (startEntity != null
                && startEntity.areaid != 5
                && startEntity.areaid != 1) {
            subscriptions.add(
                    SwitchInfoApi.requestBetSwitch()
                            .doOnNext(rsp -> {
                                if (rsp != null && rsp.isSuccess()) {
                                    if (rsp.getData() != null) {
                                        if (rsp.getData().info != null) {
                                            boolean isOpen = rsp.getData().info.isOpen();

                                            // Pk 头部投注页面 按钮出现 隐藏
                                            pkView.setPkVisible(isOpen);
                                        }
                                    }
                                }
                            }).subscribe(new DefaultSubscriber("reqBetButtonSwitch")));
        }
    }

    @Override
    public void showFirstBlood(PKFirstBloodEntity pkFirstBlood) {
        if (pkView != null) {
            pkView.showFirstBlood(pkFirstBlood);
        }
    }

    @Override
    public void showStreak(PKStreakEntity data) {
        if (pkView != null) {
            pkView.showStreak(data);
        }
    }

    @Override
    public void showGiftRanking(PkGiftContainer pkGiftContainer, PKResultEntity pkResultEntity, PKResultCDEntity pkResultCDEntity, PKStreakEntity firstBlood, PKSubRankingMedalEntity rankingResult) {
        // Creates a decor view if none exists, but does not add it to any container.
        // showStartAnimation later replaces a view built here.
        if (pkView == null) {
            pkView = new RoomPkDecorView(pkGiftContainer.getContext());
        }
        pkView.showGiftRanking(pkGiftContainer, pkResultEntity, pkResultCDEntity, firstBlood, rankingResult);
    }

    @NonNull
    @Override
    public Observable<ObjectResponse<PKRankingListModel>> loadRanking(int liver_uid, int count) {
        // Passes null as the first argument and 0 as the third. The filter drops unsuccessful or
        // empty responses without a toast, unlike responseFilter. The caller must subscribe.
        return RoomPkNetManager.getPkRankingList(null
                , liver_uid
                , 0,
                count)
                .filter(new Func1<ObjectResponse<PKRankingListModel>, Boolean>() {
                    @Override
                    public Boolean call(ObjectResponse<PKRankingListModel> rsp) {
                        if (rsp != null && rsp.isSuccess()) {
                            if (rsp.getData() != null) {
                                return true;
                            }
                        }
                        return false;
                    }
                });
    }

    @Override
    public PKUserInfo getSelfUser() {
        return model.getCurrentUser();
    }

    @Override
    public PKUserInfo getOpponentUser() {
        return model.getOpponentUser();
    }

    @Override
    public LiveModel getLiveModel() {
        return model.getLiveModel();
    }

    @Override
    public void showUser(PKUserInfo o) {
        // Replaces the model's current user, which getSelfUser and the score calls read.
        model.setCurrentUser(o);
    }

    @Override
    public PKUserInfo getPartnerUser() {
        // Returns the model's local user, which is separate from the current user set by showUser.
        return model.getLocalUser();
    }

    @Override
    public void onPkModel(PKRankingListModel.PKModel mRedMVP) {
        model.onPkModelSelected(mRedMVP);
    }

    @Override
    public void onPkModelChanged(PKRankingListModel.PKModel mBlueMVP) {
        model.setSelfModel(mBlueMVP);
    }

    @Override
    public PKRankingListModel.PKModel getSelfModel() {
        return model.getOpponentModel();
    }

    @Override
    public PKRankingListModel.PKModel getOpponentModel() {
        return model.getSelfModel();
    }

    @Override
    public String formatFirstBlood(PKFirstBloodEntity pkFirstBlood) {

        PKResourceBean resourceBean = PkResourceManager.getInstance().getResource();
        if (resourceBean != null && resourceBean.first_blood != null) {

            // Compares liver_id with both users. If liver_id 42 equals getOpponentUser().id, it
            // returns first_blood.home; if it equals getSelfUser().id, it returns
            // first_blood.away. An id matching neither, or resources not yet loaded, gives null.
            if (pkFirstBlood.liver_id == getOpponentUser().id) {
                return resourceBean.first_blood.home;
            } else if (pkFirstBlood.liver_id == getSelfUser().id) {
                return resourceBean.first_blood.away;
            }
        }
        return null;
    }

    @Override
    public String getPkId() {
        // Returns the MVP resource value from the resource bean, not the model's PK id. It is null
        // when the bean or its mvp entry is missing.
        PKResourceBean resourceBean = PkResourceManager.getInstance().getResource();
        if (resourceBean != null && resourceBean.mvp != null) {
            return resourceBean.mvp.resource;
        }
        return null;
    }

    @Override
    public String getMatchId() {

        PKResourceBean resourceBean = PkResourceManager.getInstance().getResource();
        String path = null;
        if (resourceBean != null && resourceBean.count_down != null) {
            String url = resourceBean.count_down.resource;
            // Maps the countdown resource URL to a path through the resource manager. It is null
            // when the bean or its count_down entry is missing.
            path = PkResourceManager.getInstance().getResourcePath(url);
        }
        return path;
    }
}
