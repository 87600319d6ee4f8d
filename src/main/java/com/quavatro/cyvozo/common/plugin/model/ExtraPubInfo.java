/*
 * Carries extra public-room data (portrait list, online count, channel name, text, background
 * colour) across a Parcel. writeToParcel and the Parcel constructor handle the five fields in one
 * fixed order that both must keep.
 */
package com.quavatro.cyvozo.common.plugin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ExtraPubInfo extends BaseModel implements Parcelable{

    public ArrayList<String> portraits;
    public int online_nums;
    public String channel_name;
    public String text;
    public String bg_color;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeStringList pairs with createStringArrayList, which builds a new ArrayList on read;
        // a null list is read back as null.
        dest.writeStringList(this.portraits);
        dest.writeInt(this.online_nums);
        dest.writeString(this.channel_name);
        dest.writeString(this.text);
        dest.writeString(this.bg_color);
    }

    public ExtraPubInfo() {
    }

    protected ExtraPubInfo(Parcel in) {
        this.portraits = in.createStringArrayList();
        this.online_nums = in.readInt();
        this.channel_name = in.readString();
        this.text = in.readString();
        this.bg_color = in.readString();
    }

    public static final Parcelable.Creator<ExtraPubInfo> CREATOR = new Parcelable.Creator<ExtraPubInfo>() {
        @Override
        public ExtraPubInfo createFromParcel(Parcel source) {
            return new ExtraPubInfo(source);
        }

        @Override
        public ExtraPubInfo[] newArray(int size) {
            return new ExtraPubInfo[size];
        }
    };
}
