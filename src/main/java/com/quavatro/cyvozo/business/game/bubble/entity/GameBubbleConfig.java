/*
 * Gson model of the bubble game config. The payload sits under the JSON key data and holds the
 * prop id, the hammer price, rule text, the gift catalogue, and two integer lists read from
 * beat_hammers and sold_hammers.
 */
package com.quavatro.cyvozo.business.game.bubble.entity;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.io.Serializable;
import java.util.List;

public class GameBubbleConfig extends BaseModel {

    @SerializedName("data")
    public Data data;

    public static class Data implements Serializable {
        @SerializedName("prop_id")
        public int prop_id;

        @SerializedName("hammer_price")
        public int hammer_price;

        @SerializedName("rule_desc")
        public String rule_desc;

        @SerializedName("gift_infos")
        public List<Gift> gift_infos;

        @SerializedName("beat_hammers")
        public List<Integer> beat_hammers;

        @SerializedName("sold_hammers")
        public List<Integer> sold_hammers;
    }

    /**
     * One catalogue gift. Reward rows get a gift from the presenter by a reward's gift_id and show
     * its image, name and gold.
     */
    public static class Gift implements Serializable {
        @SerializedName("id")
        public int id;

        @SerializedName("name")
        public String name;

        @SerializedName("image")
        public String image;

        @SerializedName("gold")
        public int gold;

        @SerializedName("point")
        public int point;
    }

}
