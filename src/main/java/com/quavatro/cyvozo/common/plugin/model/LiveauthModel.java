/*
 * Parcelable holder for a flag plus a title and content string, written to and read from a Parcel
 * in the same fixed order.
 */
package com.quavatro.cyvozo.common.plugin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

public class LiveauthModel implements Parcelable, ProguardKeep {

    public boolean pal_8;

    public String title;

    public String content;

    protected LiveauthModel(Parcel in) {
        // Reads must follow the write order in writeToParcel; the flag travels as a byte, and any
        // nonzero byte reads back as true.
        pal_8 = in.readByte() != 0;
        title = in.readString();
        content = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (pal_8 ? 1 : 0));
        dest.writeString(title);
        dest.writeString(content);
    }

    /**
     * Android unparcels this type through this public static field, which must keep the name
     * CREATOR.
     */
    public static final Creator<LiveauthModel> CREATOR = new Creator<LiveauthModel>() {
        @Override
        public LiveauthModel createFromParcel(Parcel in) {
            return new LiveauthModel(in);
        }

        @Override
        public LiveauthModel[] newArray(int size) {
            return new LiveauthModel[size];
        }
    };

}
