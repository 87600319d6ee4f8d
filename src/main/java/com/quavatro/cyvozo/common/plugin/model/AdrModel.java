/*
 * Carries slt, pladr and adr so they can travel in a Parcel or through Java serialization.
 * writeToParcel writes adr, slt and then pladr, and the Parcel constructor reads them back in that
 * same order, so the two must change together.
 */
package com.quavatro.cyvozo.common.plugin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class AdrModel implements Parcelable,Serializable {

    public int slt;
    public PladrModel pladr;
    public String adr;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.adr);
        dest.writeInt(this.slt);
        // pladr goes in as a Serializable rather than as a Parcelable, which is why the
        // constructor uses readSerializable and a cast.
        dest.writeSerializable(this.pladr);
    }

    public AdrModel() {
    }

    protected AdrModel(Parcel in) {
        this.adr = in.readString();
        this.slt = in.readInt();
        this.pladr = (PladrModel) in.readSerializable();
    }

    public static final Creator<AdrModel> CREATOR = new Creator<AdrModel>() {
        @Override
        public AdrModel createFromParcel(Parcel source) {
            return new AdrModel(source);
        }

        @Override
        public AdrModel[] newArray(int size) {
            return new AdrModel[size];
        }
    };
}
