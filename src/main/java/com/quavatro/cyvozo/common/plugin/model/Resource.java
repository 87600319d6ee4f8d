/*
 * Holds an int id and an icon string, filled by Gson through @SerializedName. It can be passed
 * between components as a Parcelable or written with Java serialization.
 */
package com.quavatro.cyvozo.common.plugin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Resource implements Parcelable, Serializable {
    /**
     * A fixed serialVersionUID keeps Java-serialized data readable after edits that leave the
     * fields compatible, instead of relying on a computed value.
     */
    private static final long serialVersionUID = 1L;

    //限时礼物ID
    @SerializedName("id")
    public int id;
    //限时礼物icon
    @SerializedName("icon")
    public String icon;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes id then icon, and the Parcel constructor reads them back in that order; a null icon
     * returns as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.icon);
    }

    public Resource() {
    }

    protected Resource(Parcel in) {
        this.id = in.readInt();
        this.icon = in.readString();
    }

    public static final Parcelable.Creator<Resource> CREATOR = new Parcelable.Creator<Resource>() {
        @Override
        public Resource createFromParcel(Parcel source) {
            return new Resource(source);
        }

        @Override
        public Resource[] newArray(int size) {
            return new Resource[size];
        }
    };
}
