/*
 * The response data of IGameBubbleModel.getRankList, with one Rank for each listed user in list
 * order.
 */
package com.quavatro.cyvozo.business.game.bubble.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

import java.io.Serializable;
import java.util.List;

/**
 * 气泡游戏排行榜
 */
public class GameBubbleRank extends BaseModel {
    public List<Rank> rank_list;

    public static class Rank implements Serializable {
        /**
         * The ranked user's model, shown together with its reward.
         */
        public UserModel user;
        /**
         * 奖励值，数字字符串
         */
        public String reward;
    }
}
