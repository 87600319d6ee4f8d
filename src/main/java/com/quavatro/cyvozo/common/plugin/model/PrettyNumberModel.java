/*
 * Carries one record of an id plus three strings (background_color, font_color and hang_pic) and
 * flattens it to a Parcel in the order id, background_color, font_color, hang_pic. The Parcel
 * constructor reads the values back in that same order.
 */
package com.quavatro.cyvozo.common.plugin.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 靓号模型
 */

public class PrettyNumberModel extends BaseModel implements Parcelable {
    public int id;
    public String background_color;
    public String font_color;
    public String hang_pic;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.background_color);
        dest.writeString(this.font_color);
        dest.writeString(this.hang_pic);
    }

    public PrettyNumberModel() {
    }

    /**
     * Reads in exactly the order writeToParcel wrote. A string written as null comes back as null
     * here, not as an empty string.
     */
    protected PrettyNumberModel(Parcel in) {
        this.id = in.readInt();
        this.background_color = in.readString();
        this.font_color = in.readString();
        this.hang_pic = in.readString();
    }

    public static final Parcelable.Creator<PrettyNumberModel> CREATOR = new Parcelable.Creator<PrettyNumberModel>() {
        @Override
        public PrettyNumberModel createFromParcel(Parcel source) {
            return new PrettyNumberModel(source);
        }

        @Override
        public PrettyNumberModel[] newArray(int size) {
            return new PrettyNumberModel[size];
        }
    };
}
