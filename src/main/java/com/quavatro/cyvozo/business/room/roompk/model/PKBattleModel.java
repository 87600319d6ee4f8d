/*
 * Holds the state of one PK battle for the presenter contract: the blue and red users, each side's
 * ranking model, a pending user, a PK id, the room, and whether this viewer is host. Until
 * setPkUsers stores both users, getIncomeProportion returns 0.5 and setRewards changes nothing.
 * setRewards turns reward totals into new incomes and per-update increments for both sides.
 * Network calls go to RoomPkNetManager with ids from the room. refreshPk clears every field except
 * host.
 */
package com.quavatro.cyvozo.business.room.roompk.model;

import com.quavatro.cyvozo.business.room.entity.live.PKRankingListModel;
import com.quavatro.cyvozo.business.room.roompk.contract.PkMainContract.PkDataPresenter;
import com.quavatro.cyvozo.business.room.roompk.entity.PKBetDocEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.PKPrizePoolInfo;
import com.quavatro.cyvozo.business.room.roompk.entity.PKReward;
import com.quavatro.cyvozo.business.room.roompk.entity.PKUserInfo;
import com.quavatro.cyvozo.business.room.roompk.manager.RoomPkNetManager;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.util.List;

import rx.Observable;

public class PKBattleModel implements PkDataPresenter {
    private boolean host;

    private PKUserInfo blueUser;
    private PKUserInfo redUser;

    private PKRankingListModel.PKModel blueMvp;
    private PKRankingListModel.PKModel redMvp;
    private LiveModel liveModel;


    private String ratio = null;
    private PKUserInfo pendingUser;


    public PKBattleModel(LiveModel liveModel, boolean isMy) {
        super();
        this.liveModel = liveModel;
        this.host = isMy;

    }

    @Override
    public boolean isHost() {
        return host;
    }

    @Override
    public PKRankingListModel.PKModel getSelfModel() {
        return blueMvp;
    }

    @Override
    public PKRankingListModel.PKModel getOpponentModel() {
        return redMvp;
    }

    /**
     * Ignored unless both users are given, in which case the earlier pair stays. initModel first
     * prepares them with the host flag and room.
     */
    @Override
    public void setPkUsers(PKUserInfo blue, PKUserInfo red) {
        if (null != blue && null != red) {
            PKUserInfo.initModel(blue, red, this.host, this.liveModel);
            this.blueUser = blue;
            this.redUser = red;
        }
    }

    @Override
    public LiveModel getLiveModel() {
        return liveModel;
    }

    @Override
    public void onPkModelSelected(PKRankingListModel.PKModel mRedMVP) {
        this.redMvp = mRedMVP;
    }

    @Override
    public void setSelfModel(PKRankingListModel.PKModel mBlueMVP) {
        this.blueMvp = mBlueMVP;
    }

    @Override
    public PKUserInfo getLocalUser() {
        return pendingUser;
    }

    @Override
    public void setCurrentUser(PKUserInfo user) {
        pendingUser = user;
    }

    @Override
    public PKUserInfo getOpponentUser() {
        return blueUser;
    }

    @Override
    public PKUserInfo getCurrentUser() {
        return redUser;
    }

    /**
     * Returns blue's share of the combined income. For example, blue 300 and red 100 give 300 /
     * 400 = 0.75. It returns 0.5 when either side is missing or both incomes are 0, which also
     * avoids dividing by zero.
     */
    @Override
    public double getIncomeProportion() {
        if (blueUser == null || redUser == null) {
            return 0.5;
        }

        long blueIncome = blueUser.getIncome();
        long redIncome = redUser.getIncome();
        long total = blueIncome + redIncome;

        if (total == 0) {
            return 0.5;
        } else {
            return (double) blueIncome / total;
        }
    }

    @Override
    public void setRewards(List<PKReward> pkRewards) {
        if (pkRewards == null || pkRewards.size() < 1) return;

        PKReward pk01 = pkRewards.get(0);
        if (pk01 == null) return;

        PKReward pk02 = new PKReward();
        // With one entry, the named side gets the new total and pk02 keeps the other side at its
        // current income. An entry whose uid is not blue's counts as red's. For example, with blue
        // at 300, red at 100 and an entry {blue uid, 500}, pk02 becomes {red uid, 100}.
        // applyRewardPair then gives blue +200 and red +0.
        if (pkRewards.size() == 1) {
            if (blueUser == null || redUser == null) return;

            if (pk01.getUid() == blueUser.getUid()) {
                long incomeAddBlue = pk01.getNum() - blueUser.getIncome();
                blueUser.setIncomeAdd(incomeAddBlue);

                redUser.setIncomeAdd(0);

                pk02.setNum(redUser.getIncome());
                pk02.setUid(redUser.getUid());
            } else {
                long incomeAddRed = pk01.getNum() - redUser.getIncome();
                redUser.setIncomeAdd(incomeAddRed);

                blueUser.setIncomeAdd(0);

                pk02.setNum(blueUser.getIncome());
                pk02.setUid(blueUser.getUid());
            }
        } else if (pkRewards.size() >= 2 && pkRewards.get(1) != null) {
            pk02 = pkRewards.get(1);
        }

        if ((blueUser == null || redUser == null)) {
            return;
        }

        // The entry whose uid equals blue's uid goes to blue; otherwise the pair is swapped, so
        // list order need not follow the sides.
        if (blueUser.getUid() == pk01.getUid()) {
            applyRewardPair(pk01, pk02);
        } else {
            applyRewardPair(pk02, pk01);
        }
    }

    @Override
    public Observable<ObjectResponse<PKPrizePoolInfo>> loadPrizePool(int uid, int liver_uid) {
        return RoomPkNetManager.getPkPrizePool(uid, liver_uid);
    }

    /**
     * This reads liveModel.id, and requestPk and loadBetDoc also read the room. All three need the
     * room given to the constructor, which refreshPk sets to null.
     */
    @Override
    public Observable<ObjectResponse<BaseModel>> loadPkInfo(Integer ratio) {
        return RoomPkNetManager.setPkPrizePool(ratio, this.liveModel.id);
    }

    @Override
    public Observable<ObjectResponse<BaseModel>> requestPk(String type, String pourmoney) {
        return RoomPkNetManager.replyPkBet(type, pourmoney, this.liveModel.id);
    }

    @Override
    public Observable<ObjectResponse<PKBetDocEntity>> loadBetDoc() {
        return RoomPkNetManager.getPkBetDoc(this.liveModel.creator.id, UserManager.getInstance().getUid());
    }

    /**
     * The PK id is kept in the field named ratio, which has no link to loadPkInfo's ratio
     * argument.
     */
    @Override
    public void setPkId(String currentPk) {
        this.ratio = currentPk;
    }

    @Override
    public String getPkId() {
        return ratio;
    }

    @Override
    public boolean isPking() {
        return host;
    }

    // Stores the new totals on both sides and the difference to the previous totals
    private void applyRewardPair(PKReward pkA, PKReward pkB) {
        // Increments are taken before the setters below overwrite the old incomes; computing them
        // afterwards would always give 0. pkA also replaces blue's uid, and pkB replaces red's.
        long incomeAddBlue;
        long incomeAddRed;
        incomeAddBlue = pkA.getNum() - blueUser.getIncome();
        incomeAddRed = pkB.getNum() - redUser.getIncome();

        blueUser.setIncome(pkA.getNum());
        blueUser.setUid(pkA.getUid());
        blueUser.setIncomeAdd(incomeAddBlue);

        redUser.setIncome(pkB.getNum());
        redUser.setUid(pkB.getUid());
        redUser.setIncomeAdd(incomeAddRed);
    }


    @Override
    public void refreshPk() {
        this.redUser = null;
        this.blueUser = null;
        this.liveModel = null;
        this.ratio = null;
        this.blueMvp = null;
        this.redMvp = null;
        this.pendingUser = null;
    }
}
