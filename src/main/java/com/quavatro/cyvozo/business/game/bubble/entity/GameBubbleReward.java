/*
 * Gson model for a page of the user's rewards. Each Reward names a gift_id and an optime in
 * seconds, which the reward row converts to milliseconds.
 */
package com.quavatro.cyvozo.business.game.bubble.entity;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.io.Serializable;
import java.util.List;

/**
 * 我的奖励列表
 */
public class GameBubbleReward extends BaseModel {

    @SerializedName("reward_list")
    public List<Reward> reward_list;

    public static class Reward implements Serializable {
        @SerializedName("gift_id")
        public int gift_id;

        // 秒
        @SerializedName("optime")
        public long optime;
    }

}
