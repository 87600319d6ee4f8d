/*
 * Model holding a newbie flag and a content string that can travel both as a Parcel, in a fixed
 * write and read order, and through Java serialization.
 */
package com.quavatro.cyvozo.common.plugin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

import java.io.Serializable;

public class NewbieModel implements Parcelable, ProguardKeep, Serializable {

    public boolean is_newbie;

    public String content;

    protected NewbieModel(Parcel in) {
        // Fields must be read in the order writeToParcel writes them, with the flag stored as a 1
        // or 0 byte.
        is_newbie = in.readByte() != 0;
        content = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (is_newbie ? 1 : 0));
        dest.writeString(content);
    }

    /**
     * Android rebuilds instances from a Parcel through this public static field named CREATOR.
     */
    public static final Creator<NewbieModel> CREATOR = new Creator<NewbieModel>() {
        @Override
        public NewbieModel createFromParcel(Parcel in) {
            return new NewbieModel(in);
        }

        @Override
        public NewbieModel[] newArray(int size) {
            return new NewbieModel[size];
        }
    };
}
