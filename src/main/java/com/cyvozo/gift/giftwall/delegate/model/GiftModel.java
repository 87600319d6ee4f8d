/*
 * Gson-mapped gift entry with price, icons, level info, extras and bag data, plus client-side
 * state such as selection and count. Identity rests on id alone. clone deep-copies the nested
 * level and extra objects, so a copy can be edited without touching those parts of the list entry.
 */
package com.cyvozo.gift.giftwall.delegate.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GiftModel implements Serializable, Cloneable {
    /**
     * PackersModel.setGiftModel writes this value into from_type to mark a gift that comes from
     * the bag.
     */
    public static final int FROM_TYPE_PACKAGE = 1;
    private static final long serialVersionUID = 1L;
    public static final int TYPE_DIAMOND = 1;
    public static final int TYPE_STAR = 2;
    public static final int TYPE_BOTH = 3;

    @SerializedName("id")
    public int id;
    @SerializedName("name")
    public String name;
    @SerializedName("gold_type")
    public int gold_type;
    @SerializedName("icon")
    public String icon;
    @SerializedName("second_currency")
    public String second_currency;
    @SerializedName("gold")
    public int gold;
    @SerializedName("exp")
    public int exp;
    @SerializedName("tag")
    public String tag;
    @SerializedName("image")
    public String image;
    @SerializedName("type")
    public int type;
    public boolean isSelected = false;
    @SerializedName("dyna")
    public int dyna;
    @SerializedName("dynamic")
    public List<GiftDynamic> giftDynamics = new ArrayList<>();
    @SerializedName("gift_icon_id")
    public int[] gift_icon_id;
    @SerializedName("extra")
    public GiftExtraBase extra;
    @SerializedName("level_info")
    public GiftLevelInfo level_info = new GiftLevelInfo();

    public int bundle;
    public int channel;
    public int bundle_effect_id;
    public int count;
    public String ec;
    public int from_type;
    public String h5_banner_url;
    public double widthRate;
    public double heightRate;
    //礼物bag_item
    @SerializedName("bag_item")
    public GiftFreePkg bag_item;

    /**
     * Two models are equal when their ids match, whatever their other fields hold. So list lookups
     * and set membership treat a bag copy and a wall entry with the same id as one gift.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        GiftModel giftModel = (GiftModel) o;
        return id == giftModel.id;
    }

    @Override
    public int hashCode() {
        // Returns the id itself, which matches equals.
        return id;
    }

    @Override
    public String toString() {
        // count, h5_banner_url, widthRate, heightRate and bag_item are left out of this text.
        return "GiftModel{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", gold_type=" + gold_type +
                ", icon='" + icon + '\'' +
                ", second_currency='" + second_currency + '\'' +
                ", gold=" + gold +
                ", exp=" + exp +
                ", tag='" + tag + '\'' +
                ", image='" + image + '\'' +
                ", type=" + type +
                ", isSelected=" + isSelected +
                ", dyna=" + dyna +
                ", giftDynamics=" + giftDynamics +
                ", gift_icon_id=" + Arrays.toString(gift_icon_id) +
                ", extra=" + extra +
                ", level_info=" + level_info +
                ", bundle=" + bundle +
                ", channel=" + channel +
                ", bundle_effect_id=" + bundle_effect_id +
                ", ec='" + ec + '\'' +
                ", from_type=" + from_type +
                '}';
    }

    /**
     * Starts from a field-by-field copy, then replaces level_info, extra and extra.giftExtra with
     * their own clones. giftDynamics, gift_icon_id and bag_item stay shared with the original.
     */
    @Override
    public GiftModel clone() {
        GiftModel giftModel = null;
        try {
            giftModel = (GiftModel) super.clone();
            if (giftModel.level_info != null) {
                giftModel.level_info = (GiftLevelInfo) level_info.clone();
            }

            if (giftModel.extra != null) {
                giftModel.extra = (GiftExtraBase) giftModel.extra.clone();
                if (giftModel.extra.giftExtra != null) {
                    giftModel.extra.giftExtra = (GiftExtra) giftModel.extra.giftExtra.clone();

                }
            }
        } catch (CloneNotSupportedException e) {
            // On failure the trace is printed and whatever was built is returned. That is null if
            // super.clone itself failed.
            e.printStackTrace();
        }
        return giftModel;
    }
}
