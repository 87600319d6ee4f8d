/*
 * Parcelable copy of a PladrModel's single string m: the constructor copies it in, writeToParcel
 * and the Parcel constructor carry it, and toPladrModel copies it back out.
 */
package com.quavatro.cyvozo.business.room.entity.roomparam;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavatro.cyvozo.common.plugin.model.PladrModel;

public class PladrParcelableParam implements Parcelable {
    public String m;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A null model leaves m null, and writeString and readString carry that null through the
     * parcel.
     */
    public PladrParcelableParam(PladrModel pladr) {
        if (pladr != null) {
            this.m = pladr.m;
        }
    }

    /**
     * Returns a new PladrModel on each call, even when m is null.
     */
    public PladrModel toPladrModel() {
        PladrModel pladrModel = new PladrModel();
        pladrModel.m = this.m;

        return pladrModel;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.m);
    }

    public static final Parcelable.Creator<PladrParcelableParam> CREATOR = new Parcelable.Creator<PladrParcelableParam>() {
        @Override
        public PladrParcelableParam createFromParcel(Parcel source) {
            return new PladrParcelableParam(source);
        }

        @Override
        public PladrParcelableParam[] newArray(int size) {
            return new PladrParcelableParam[size];
        }
    };

    protected PladrParcelableParam(Parcel in) {
        this.m = in.readString();
    }
}
