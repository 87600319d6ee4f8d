/*
 * Mirrors a RoomBgInfo's six background fields so they can pass through a Parcel. toRoomBgInfo
 * turns them back into a RoomBgInfo through its all-field constructor.
 */
package com.quavatro.cyvozo.business.room.entity.roomparam;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavatro.cyvozo.common.plugin.model.RoomBgInfo;

public class RoomBgParcelableParam  implements Parcelable {
    public int id;
    public String name;
    public String bgPic;
    public int type;
    public int status;
    public String prePic;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A null model leaves the int fields at 0 and the strings null, and toRoomBgInfo then builds a
     * background from those values.
     */
    public RoomBgParcelableParam(RoomBgInfo model) {
        if (model != null) {
            id = model.getId();
            name = model.getName();
            bgPic = model.getBgPic();
            type = model.getType();
            status = model.getStatus();
            prePic = model.getPrePic();
        }
    }

    public RoomBgInfo toRoomBgInfo() {
        return new RoomBgInfo(id, name, bgPic, type, status, prePic);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(bgPic);
        dest.writeInt(type);
        dest.writeInt(status);
        dest.writeString(prePic);
    }

    /**
     * Reads the six fields in the same order writeToParcel writes them; changing one side alone
     * shifts every later value.
     */
    protected RoomBgParcelableParam(Parcel in) {
        id = in.readInt();
        name = in.readString();
        bgPic = in.readString();
        type = in.readInt();
        status = in.readInt();
        prePic = in.readString();
    }

    /**
     * Android needs this to recreate instances from a Parcel.
     */
    public static final Creator<RoomBgParcelableParam> CREATOR = new Creator<RoomBgParcelableParam>() {
        @Override
        public RoomBgParcelableParam createFromParcel(Parcel in) {
            return new RoomBgParcelableParam(in);
        }

        @Override
        public RoomBgParcelableParam[] newArray(int size) {
            return new RoomBgParcelableParam[size];
        }
    };
}
