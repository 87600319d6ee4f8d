/*
 * Holds a live creator's display data (cover, labels, mark texts, user card, ticket count, score,
 * medal) for Parcel or Java-serialization transfer. writeToParcel and the Parcel constructor walk
 * the same twelve fields in the same order, and any added field has to be placed identically in
 * both. Nested values cross the Parcel as Serializables.
 */
package com.quavatro.cyvozo.common.plugin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 主播
 */
public class CreatorLiveLabelModel implements Parcelable,Serializable {
    /**
     * Only Serializable, not Parcelable, so writeList stores each label by Java serialization.
     */
    public static class CreatorLiveLabelItem implements Serializable {
        public String tab_key;
        public String tab_name;
        public int[] cl;

    }

    public String cover;
    public List<CreatorLiveLabelItem> label; // 标签
    public String mark_bg;
    public String mark_title;
    public int g_tag;
    public PlayerCardModel user_card;
    public long in_ticket;
    public String live_event;
    public float score;
    public String square_mark_bg;
    public String square_mark_title;
    public int medal_id;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cover);
        // writeList tags each element with its type; the constructor reads the list back into a
        // fresh ArrayList using this item class's loader.
        dest.writeList(this.label);
        dest.writeString(this.mark_bg);
        dest.writeString(this.mark_title);
        dest.writeInt(this.g_tag);
        // Written with writeSerializable and read back with readSerializable plus a cast to
        // PlayerCardModel.
        dest.writeSerializable(this.user_card);
        dest.writeLong(this.in_ticket);
        dest.writeString(this.live_event);
        // Float pairs with readFloat in the constructor; a mismatched width would shift every
        // later field.
        dest.writeFloat(this.score);
        dest.writeString(this.square_mark_bg);
        dest.writeString(this.square_mark_title);
        dest.writeInt(this.medal_id);
    }

    public CreatorLiveLabelModel() {
    }

    protected CreatorLiveLabelModel(Parcel in) {
        this.cover = in.readString();
        this.label = new ArrayList<CreatorLiveLabelItem>();
        in.readList(this.label, CreatorLiveLabelItem.class.getClassLoader());
        this.mark_bg = in.readString();
        this.mark_title = in.readString();
        this.g_tag = in.readInt();
        this.user_card = (PlayerCardModel) in.readSerializable();
        this.in_ticket = in.readLong();
        this.live_event = in.readString();
        this.score = in.readFloat();
        this.square_mark_bg = in.readString();
        this.square_mark_title = in.readString();
        this.medal_id = in.readInt();
    }

    public static final Creator<CreatorLiveLabelModel> CREATOR = new Creator<CreatorLiveLabelModel>() {
        @Override
        public CreatorLiveLabelModel createFromParcel(Parcel source) {
            return new CreatorLiveLabelModel(source);
        }

        @Override
        public CreatorLiveLabelModel[] newArray(int size) {
            return new CreatorLiveLabelModel[size];
        }
    };
}
