/*
 * Holds a player's card (an int status, a free-text description and three filter items) and lets
 * it travel between Android components either as a Parcelable or through Java serialization.
 * writeToParcel and the Parcel constructor must keep the same field order, because the Parcel
 * carries no field names.
 */
package com.quavatro.cyvozo.common.plugin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 玩家名片
 */
public class PlayerCardModel implements Parcelable,Serializable {
    public int status;
    public String discrib;
    public GameNearbyFilterItem game_area;
    public GameNearbyFilterItem purpose;
    public GameNearbyFilterItem dan_grading;

    /**
     * Returns 0, so the Parcel is not flagged as holding file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.status);
        dest.writeString(this.discrib);
        // These calls compile only because GameNearbyFilterItem is Serializable. A null item is
        // written as a marker and read back as null.
        dest.writeSerializable(this.game_area);
        dest.writeSerializable(this.purpose);
        dest.writeSerializable(this.dan_grading);
    }

    public PlayerCardModel() {
    }

    protected PlayerCardModel(Parcel in) {
        this.status = in.readInt();
        this.discrib = in.readString();
        this.game_area = (GameNearbyFilterItem) in.readSerializable();
        this.purpose = (GameNearbyFilterItem) in.readSerializable();
        this.dan_grading = (GameNearbyFilterItem) in.readSerializable();
    }

    public static final Parcelable.Creator<PlayerCardModel> CREATOR = new Parcelable.Creator<PlayerCardModel>() {
        @Override
        public PlayerCardModel createFromParcel(Parcel source) {
            return new PlayerCardModel(source);
        }

        @Override
        public PlayerCardModel[] newArray(int size) {
            return new PlayerCardModel[size];
        }
    };
}
