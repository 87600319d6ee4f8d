/*
 * A Parcelable record of one seat link in an audio room. It holds the user, the slot and display
 * slot, start time, mute flag, pull addresses, location, love value, two pladr strings and a hold
 * flag. equals and hashCode use only the user and slt, so two records for the same user on the
 * same slot are equal even when their mute or address fields differ. The Parcel constructor and
 * writeToParcel move the fields in one shared order.
 */
package com.quavatro.cyvozo.business.audio.club.msg;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

public class AudioLinkInfo implements Parcelable, ProguardKeep {

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AudioLinkInfo that = (AudioLinkInfo) o;

        if (slt != that.slt) return false;
        return u != null ? u.equals(that.u) : that.u == null;

    }

    @Override
    public int hashCode() {
        // Combines the same two fields that equals compares, with the usual 31 multiplier, so
        // equal objects always hash alike.
        int result = u != null ? u.hashCode() : 0;
        result = 31 * result + slt;
        return result;
    }

    public boolean hold;

    public UserModel u;

    public int dis_slt = 0;

    public String link_id;

    public long start_time;

    public int slt;

    public int mute;


    public String pull_addr;
    public String pull_cdn;

    public String location;
    public int love_value = 0;


    public String pladr;
    public String pladr_uid;



    public AudioLinkInfo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A new field must take the
     * same position in both methods, or every value after it is read from the wrong place.
     */
    protected AudioLinkInfo(Parcel in) {
        this.u = in.readParcelable(UserModel.class.getClassLoader());
        this.slt = in.readInt();
        this.start_time = in.readLong();
        this.mute = in.readInt();
        this.pull_addr = in.readString();
        this.link_id = in.readString();
        this.dis_slt = in.readInt();
        this.location = in.readString();
        this.love_value = in.readInt();
        this.pull_cdn = in.readString();
        this.pladr = in.readString();
        this.pladr_uid = in.readString();
        // hold travels as a byte: 1 for true and 0 for false, matching the writeByte in
        // writeToParcel.
        this.hold = in.readByte() != 0;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.u, flags);
        dest.writeInt(this.slt);
        dest.writeLong(this.start_time);
        dest.writeInt(this.mute);
        dest.writeString(this.pull_addr);
        dest.writeString(this.link_id);
        dest.writeInt(this.dis_slt);
        dest.writeString(this.location);
        dest.writeInt(this.love_value);
        dest.writeString(this.pull_cdn);
        dest.writeString(this.pladr);
        dest.writeString(this.pladr_uid);
        dest.writeByte(this.hold ? (byte) 1 : (byte) 0);

    }


    /**
     * Android calls this creator to rebuild single instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<AudioLinkInfo> CREATOR = new Parcelable.Creator<AudioLinkInfo>() {
        public AudioLinkInfo createFromParcel(Parcel source) {
            return new AudioLinkInfo(source);
        }

        public AudioLinkInfo[] newArray(int size) {
            return new AudioLinkInfo[size];
        }
    };
}
