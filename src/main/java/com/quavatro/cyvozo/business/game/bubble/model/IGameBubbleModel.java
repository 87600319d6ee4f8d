/*
 * Declares the bubble game's server calls: its config and user switches, entering, buying and
 * beating with hammers, pages of rewards and ranks, and the hammer count. Each method takes an
 * HttpCallback and returns an Observable, both typed on the same BeanResponse of its entity. The
 * entities carry the result fields on top of BaseModel.
 */
package com.quavatro.cyvozo.business.game.bubble.model;

import com.quavatro.cyvozo.business.game.bubble.entity.GameBubbleBeat;
import com.quavatro.cyvozo.business.game.bubble.entity.GameBubbleBuy;
import com.quavatro.cyvozo.business.game.bubble.entity.GameBubbleConfig;
import com.quavatro.cyvozo.business.game.bubble.entity.GameBubbleEnter;
import com.quavatro.cyvozo.business.game.bubble.entity.GameBubbleHammer;
import com.quavatro.cyvozo.business.game.bubble.entity.GameBubbleRank;
import com.quavatro.cyvozo.business.game.bubble.entity.GameBubbleReward;
import com.quavatro.cyvozo.business.game.bubble.entity.GameBubbleSetting;
import com.quavatro.cyvozo.business.game.bubble.entity.GameBubbleSwitch;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import rx.Observable;

/**
 * 气泡游戏的请求
 */
public interface IGameBubbleModel {

    /**
     * The value a user switch is sent and read with.
     */
    enum InkeSwitch {
        /**
         * OFF stands for 0 and ON for 1. setSwitch takes this enum instead of a raw int, which
         * limits its value to these two.
         */
        OFF(0), ON(1);

        public final int value;

        InkeSwitch(int value) {
            this.value = value;
        }
    }

    Observable<BeanResponse<GameBubbleConfig>> getConfig(HttpCallback<BeanResponse<GameBubbleConfig>> callback);

    Observable<BeanResponse<GameBubbleSwitch>> getSwitch(HttpCallback<BeanResponse<GameBubbleSwitch>> callback);

    Observable<BeanResponse<GameBubbleEnter>> enter(HttpCallback<BeanResponse<GameBubbleEnter>> callback);

    /**
     * The answer is a GameBubbleBuy, whose hammers field is the count after the purchase.
     */
    Observable<BeanResponse<GameBubbleBuy>> buy(int propid, int count, int cost, String liveid, HttpCallback<BeanResponse<GameBubbleBuy>> callback);

    /**
     * The answer is a GameBubbleBeat, with the bill id, the rewarded gift ids, and the hammers
     * used and left.
     */
    Observable<BeanResponse<GameBubbleBeat>> beat(int propid, int count, String liveid, boolean nowait, HttpCallback<BeanResponse<GameBubbleBeat>> callback);

    Observable<BeanResponse<GameBubbleReward>> getRewardList(int offset, int count, HttpCallback<BeanResponse<GameBubbleReward>> callback);

    /**
     * rank_type picks which ranking is asked for; each entry of the answer pairs a user with a
     * numeric reward string.
     */
    Observable<BeanResponse<GameBubbleRank>> getRankList(int rank_type, int offset, int count, HttpCallback<BeanResponse<GameBubbleRank>> callback);

    /**
     * The value is sent through InkeSwitch, while getSwitch reads switches back as plain ints.
     */
    Observable<BeanResponse<GameBubbleSetting>> setSwitch(int key, InkeSwitch value, HttpCallback<BeanResponse<GameBubbleSetting>> callback);

    Observable<BeanResponse<GameBubbleHammer>> getHammerInfo(HttpCallback<BeanResponse<GameBubbleHammer>> callback);
}
