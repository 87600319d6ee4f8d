/*
 * Parcelable copy of an AdrModel. The constructor copies adr and wraps pladr in a
 * PladrParcelableParam, writeToParcel and the Parcel constructor move both fields in one fixed
 * order, and toAdrModel builds a fresh AdrModel from them.
 */
package com.quavatro.cyvozo.business.room.entity.roomparam;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavatro.cyvozo.common.plugin.model.AdrModel;

public class AdrParcelableParam implements Parcelable {

    /**
     * A null model leaves both fields null; otherwise pladr is wrapped even when the source pladr
     * is null, which gives a wrapper whose m is null.
     */
    public AdrParcelableParam(AdrModel adr) {
        if (adr != null) {
            this.adr = adr.adr;
            this.pladr = new PladrParcelableParam(adr.pladr);
        }
    }

    public String adr;
    public PladrParcelableParam pladr;

    @Override
    public int describeContents() {
        return 0;
    }

    public AdrModel toAdrModel(){
        AdrModel model = new AdrModel();
        model.adr = adr;
        // pladr is null after construction from a null model or after reading a null parcelable;
        // in that case the returned model's pladr keeps its default.
        if(pladr != null){
            model.pladr = pladr.toPladrModel();
        }
        return model;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.adr);
        dest.writeParcelable(this.pladr, flags);
    }

    public static final Parcelable.Creator<AdrParcelableParam> CREATOR = new Parcelable.Creator<AdrParcelableParam>() {
        @Override
        public AdrParcelableParam createFromParcel(Parcel source) {
            return new AdrParcelableParam(source);
        }

        @Override
        public AdrParcelableParam[] newArray(int size) {
            return new AdrParcelableParam[size];
        }
    };

    protected AdrParcelableParam(Parcel in) {
        this.adr = in.readString();
        this.pladr = in.readParcelable(PladrParcelableParam.class.getClassLoader());
    }
}
