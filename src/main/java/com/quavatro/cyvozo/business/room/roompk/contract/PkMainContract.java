/*
 * Declares the main PK contract. PkControlView renders PK events and exposes the current users,
 * models and ids. PkResultView is the result overlay, and PkDataPresenter holds PK users, models
 * and ids and starts network loads. The types link through PkControlView.getPresenter, which hands
 * out a PkDataPresenter, and PkResultView.setPresenter, which takes a PkControlView. Network loads
 * are declared as rx Observables of ObjectResponse.
 */
package com.quavatro.cyvozo.business.room.roompk.contract;

import android.support.annotation.NonNull;
import android.widget.FrameLayout;

import com.quavatro.cyvozo.business.room.entity.live.PKRankingListModel;
import com.quavatro.cyvozo.business.room.entity.live.PKRankingListModel.PKModel;
import com.quavatro.cyvozo.business.room.roompk.entity.PKBetDocEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.PKBetInviteEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.PKBetRespEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.PKFirstBloodEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.PKPrizePoolInfo;
import com.quavatro.cyvozo.business.room.roompk.entity.PKResultCDEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.PKResultEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.PKReward;
import com.quavatro.cyvozo.business.room.roompk.entity.PKStartEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.PKStreakEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.PKSubRankingMedalEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.PKUserInfo;
import com.quavatro.cyvozo.business.room.roompk.ui.view.gift.PkGiftContainer;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.util.List;

import rx.Observable;

public interface PkMainContract {
    /**
     * 控制View
     */
    public interface PkControlView {
        public void showTitle(String title);

        public void showMessage(String message);

        public void showError(String msg);

        /**
         * Unlike the other show methods, this one returns the formatted text rather than void.
         */
        public String formatFirstBlood(PKFirstBloodEntity entity);

        /**
         * Argument order is width, height, bottom margin, header margin, while
         * PkResultView.setRealWH takes header before footer, so the margins swap places when
         * values pass between the two.
         */
        public void setScreenSize(int w, int h, int mMarginBottom, int mHeaderMargin);

        /**
         * Takes the gift container plus result, countdown, streak and medal entities in one call,
         * and PkResultView declares the same signature.
         */
        public void showGiftRanking( PkGiftContainer pkContainer,
                                     PKResultEntity entity,
                                     PKResultCDEntity cdEntity,
                                     PKStreakEntity pkStreakEntity,
                                     PKSubRankingMedalEntity medal);

        public void showStreak(PKStreakEntity entity);

        public void showFirstBlood(PKFirstBloodEntity entity);

        public void showResultCountdown(PKResultCDEntity entity);

        /**
         * The side flag is passed separately from the result entity.
         */
        public void showResult(PKResultEntity entity, boolean isLeft);

        public void showPkCount(Integer entity);

        /**
         * The pair text and the vs text arrive as two separate strings.
         */
        public void showPair(String entity, String vs);

        /**
         * 显示邀请PK用户
         *
         * @param entity
         */
        public void showBetInvite(PKBetInviteEntity entity);

        /**
         * 显示接受PK邀请
         *
         * @param entity
         */
        public void showBetResponse(PKBetRespEntity entity);

        public void showUser(PKUserInfo self);

        public void refresh();

        /**
         * Declared non-null, so callers can chain onto the returned Observable without a null
         * check.
         */
        @NonNull
        Observable<ObjectResponse<PKRankingListModel>> loadRanking(int pre_rank_page, int uid);

        public void onRankingClick();

        /**
         * Start and end animations both take the container to draw into and a PKStartEntity, and
         * there is no separate end entity type in these signatures.
         */
        @NonNull
        void showStartAnimation(FrameLayout mPkFlContainer, PKStartEntity entity);

        void showEndAnimation(FrameLayout mPkFlContainer, PKStartEntity entity);

        public void showRankingList(PKRankingListModel entity);

        public void hideView();

        public boolean isVisible();

        public String getPkTitle();

        /**
         * onPkModel and onPkModelChanged both take a PKModel nested in PKRankingListModel.
         */
        public void onPkModel(PKModel model);

        public void onPkModelChanged(PKModel model);

        public void pause();

        /**
         * This is the only link from a PkControlView to its PkDataPresenter, and several accessors
         * below share names with the presenter's own getters.
         */
        public PkDataPresenter getPresenter();

        /**
         * 显示PK奖励
         *
         * @param rewards
         */
        public void showRewards(List<PKReward> rewards);

        public void clear();

        public void resume();

        public PKUserInfo getSelfUser();

        public PKUserInfo getOpponentUser();

        public LiveModel getLiveModel();

        public PKUserInfo getPartnerUser();

        public PKModel getSelfModel();

        public PKModel getOpponentModel();

        /**
         * PK id and match id are both returned as Strings.
         */
        public String getPkId();

        public String getMatchId();

    }

    /**
     * 结果页View
     */
    public interface PkResultView {
        public void setCountDownTime(long count_down);

        /**
         * updateScore and showScore share one signature: both sides' user info plus a double
         * income proportion, the same type that PkDataPresenter.getIncomeProportion returns.
         */
        public void updateScore(PKUserInfo self,
                                PKUserInfo opponent,
                                double incomeProportion);

        /**
         * Same parameters as PkControlView.showGiftRanking, so the same entity objects can be
         * passed from one view to the other.
         */
        public void showGiftRanking(PkGiftContainer pkContainer,
                                    PKResultEntity entity,
                                    PKResultCDEntity cdEntity,
                                    PKStreakEntity pkStreakEntity,
                                    PKSubRankingMedalEntity medalEntity);

        public void showResultCountdown(PKResultCDEntity entity);

        public void showBetInvite(PKBetInviteEntity entity);

        public void showBetResponse(PKBetRespEntity entity);

        public void showFirstBlood(PKFirstBloodEntity entity);

        public void showStreak(PKStreakEntity entity);

        public void showResult(PKResultEntity entity, boolean isLeft);

        public void hideResult();

        public void showPkStart(PKStartEntity entity);

        public void showBetDoc(PKBetDocEntity entity);

        public void hideAll();

        public void setPkVisible(boolean isVisible);

        public void showPrizePool(PKPrizePoolInfo rewardInfo);

        public void showMessage(String message);

        public void showRankingList(PKRankingListModel entity);

        public void showScore(PKUserInfo self,
                              PKUserInfo opponent,
                              double incomeProportion);

        public void onResultReset();

        /**
         * Takes a PkControlView, linking the result overlay back to the control view and, through
         * its getPresenter, to the data presenter.
         */
        public void setPresenter(PkControlView mPresenter);

        /**
         * Order is width, height, header margin, footer margin.
         */
        public void setRealWH(int mActualWidth, int mActualHeight, int mHeaderMargin, int mFooterMargin);
    }

    /**
     * 数据通道
     */
    public interface PkDataPresenter {
        /**
         * The user and model setters in this interface pair with the getters of the same subject,
         * for example setSelfModel with getSelfModel and setPkId with getPkId.
         */
        PKUserInfo getCurrentUser();

        void setRewards(List<PKReward> list);

        /**
         * Takes uid and pkid as ints, while setPkId and getPkId use a String, so the id has to be
         * converted before this call.
         */
        Observable<ObjectResponse<PKPrizePoolInfo>> loadPrizePool(int uid, int pkid);

        PKUserInfo getOpponentUser();

        void setSelfModel(PKModel selfModel);

        void setPkUsers(PKUserInfo self, PKUserInfo anchor);

        double getIncomeProportion();

        void setPkId(String pk_id);

        /**
         * Takes a boxed Integer, so a null can be passed here where an int could not.
         */
        Observable<ObjectResponse<BaseModel>> loadPkInfo(Integer id);

        void refreshPk();

        void setCurrentUser(PKUserInfo user);

        Observable<ObjectResponse<PKBetDocEntity>> loadBetDoc();

        String getPkId();

        boolean isPking();

        /**
         * Takes live id and user id as Strings and returns the response wrapped in an Observable.
         */
        Observable<ObjectResponse<BaseModel>> requestPk(String live_id, String user_id);

        PKModel getSelfModel();

        void onPkModelSelected(PKModel model);

        PKModel getOpponentModel();

        LiveModel getLiveModel();

        PKUserInfo getLocalUser();

        boolean isHost();
    }
}
