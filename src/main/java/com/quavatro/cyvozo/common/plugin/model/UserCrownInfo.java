/*
 * Carries four strings (light, cl, bg and img) and passes them between components as a Parcelable,
 * writing and reading them in declaration order.
 */
package com.quavatro.cyvozo.common.plugin.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户王冠信息模型
 */
public class UserCrownInfo extends BaseModel implements Parcelable {
    public String light;
    public String cl;
    public String bg;
    public String img;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.light);
        dest.writeString(this.cl);
        dest.writeString(this.bg);
        dest.writeString(this.img);
    }

    public UserCrownInfo() {
    }

    /**
     * The order must match writeToParcel: light, cl, bg, img. Since all four are strings, a swap
     * would not fail but would silently put one value into another field.
     */
    protected UserCrownInfo(Parcel in) {
        this.light = in.readString();
        this.cl = in.readString();
        this.bg = in.readString();
        this.img = in.readString();
    }

    public static final Parcelable.Creator<UserCrownInfo> CREATOR = new Parcelable.Creator<UserCrownInfo>() {
        @Override
        public UserCrownInfo createFromParcel(Parcel source) {
            return new UserCrownInfo(source);
        }

        @Override
        public UserCrownInfo[] newArray(int size) {
            return new UserCrownInfo[size];
        }
    };
}
