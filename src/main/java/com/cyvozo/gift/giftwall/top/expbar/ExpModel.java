/*
 * Gson mapping of the experience-bar response. rank carries the current exp, the level and the exp
 * still needed for the next level. show_ctrl decides whether the bar is shown.
 */
package com.cyvozo.gift.giftwall.top.expbar;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class ExpModel extends BaseModel {

    @SerializedName("rank")
    public Rank rank;

    @SerializedName("show_ctrl")
    public ShowControl showCtrl;


    public static class Rank {
        /**
         * 当前经验值
         */
        @SerializedName("current_value")
        public int currentValue;

        /**
         * 等级
         */
        @SerializedName("level")
        public int level;

        /**
         * 升级差
         */
        @SerializedName("next_diff")
        public int nextDiff;

    }

    public static class ShowControl {
        /**
         * 0 makes GiftWallExpBarView hide the bar; any other value, or a missing show_ctrl, shows
         * it.
         */
        @SerializedName("exp_bar")
        public int expBar;
    }
}
