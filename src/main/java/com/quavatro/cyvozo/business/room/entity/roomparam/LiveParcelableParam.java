/*
 * Carries one live room's data across Android component or process boundaries. The LiveModel
 * constructor copies a model's fields into this parcelable form. writeToParcel and the Parcel
 * constructor move the data through a Parcel, and toLiveModel rebuilds a LiveModel on the other
 * side. Nested user, link and background data get their own parcelable wrappers, which convert in
 * both directions. The Parcel constructor must read fields in exactly the order writeToParcel
 * writes them, because a Parcel stores no field names.
 */
package com.quavatro.cyvozo.business.room.entity.roomparam;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.common.plugin.model.FromEntity;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.LiveauthModel;
import com.quavatro.cyvozo.common.plugin.model.NewbieModel;
import com.quavatro.cyvozo.common.plugin.model.RoomBgInfo;

public class LiveParcelableParam implements Parcelable {
    public int slot;
    public UserParcelableParam creator;
    /**
     * Starts empty rather than null, so a null LiveModel still leaves a usable id string; show_id
     * likewise starts at 0.
     */
    public String id = "";
    public int show_id = 0;
    public String city;
    public String image;
    public String name;
    public int multi;
    public int online_users;
    public int status;
    public String stream_addr;
    public int optimal;
    public int room_id;
    public String publish_addr;
    public String share_addr;
    public int top;
    public int pub;
    public int pic;
    public int pub_stat;
    /**
     * Default is a color resource id, which any non-null LiveModel passed in overwrites.
     */
    public int nopic_line_color = R.color.inke_color_73;
    public String rec;
    public String record_url;
    public String buz_url;
    public int record_seconds;
    public String create_time;
    public int group;
    public String distance;
    public int position;
    public FromEntity fromEntity;
    public int rotate;//角度
    public int landscape;
    public String live_type;
    public String tab_key;
    public int link;
    public int ptype;
    public String token;
    public NewbieModel newbie;
    public AdrParcelableParam link_info;
    public int channel_id;
    public String extend_type;
    public LiveauthModel liveauth;
    public String friend_rand_id;
    public String sub_live_type;
    public int fromUid;

    /**
     * These two search fields are never set from a LiveModel and never copied back by toLiveModel.
     * They only travel through the Parcel, so callers must assign them directly.
     */
    public int specSearchType;
    public String specSearchKeyword;

    public boolean isLock = false;
    public RoomBgParcelableParam bg;

    /**
     * A null model leaves every field at its initializer and the three wrappers null. Otherwise
     * creator, link_info and bg are always wrapped, even when the model's own values are null.
     * fromEntity, newbie and liveauth are kept by reference, so the model and this object share
     * them.
     */
    public LiveParcelableParam(LiveModel model) {
        if (model != null) {
            slot = model.slot;
            creator = new UserParcelableParam(model.creator);
            id = model.id;
            show_id = model.show_id;
            city = model.city;
            image = model.image;
            name = model.name;
            multi = model.multi;
            online_users = model.online_users;
            status = model.status;
            stream_addr = model.stream_addr;
            optimal = model.optimal;
            room_id = model.room_id;
            publish_addr = model.publish_addr;
            share_addr = model.share_addr;
            top = model.top;
            pub = model.pub;
            pic = model.pic;
            pub_stat = model.pub_stat;
            nopic_line_color = model.nopic_line_color;
            rec = model.rec;
            record_url = model.record_url;
            buz_url = model.buz_url;
            record_seconds = model.record_seconds;
            create_time = model.create_time;
            group = model.group;
            distance = model.distance;
            position = model.position;
            fromEntity = model.fromEntity;
            rotate = model.rotate;
            landscape = model.landscape;
            live_type = model.live_type;
            tab_key = model.tab_key;
            link = model.link;
            ptype = model.ptype;
            token = model.token;
            newbie = model.newbie;
            link_info = new AdrParcelableParam(model.link_info);
            channel_id = model.channel_id;
            extend_type = model.extend_type;
            liveauth = model.liveauth;
            sub_live_type = model.sub_live_type;
            friend_rand_id = model.friend_rand_id;
            isLock = model.isLock;
            bg = new RoomBgParcelableParam(model.bg);
            fromUid = model.fromUid;
        }
    }

    /**
     * Builds a new LiveModel field by field. The three wrapped values are converted back only when
     * present, so a null wrapper, such as after a null source model, leaves the LiveModel's own
     * default for that field.
     */
    public LiveModel toLiveModel() {
        LiveModel live = new LiveModel();
        live.slot = slot;
        if (creator != null) {
            live.creator = creator.toUserModel();
        }
        live.id = id;
        live.show_id = show_id;
        live.city = city;
        live.image = image;
        live.name = name;
        live.multi = multi;
        live.online_users = online_users;
        live.status = status;
        live.stream_addr = stream_addr;
        live.optimal = optimal;
        live.room_id = room_id;
        live.publish_addr = publish_addr;
        live.share_addr = share_addr;
        live.top = top;
        live.pub = pub;
        live.pic = pic;
        live.pub_stat = pub_stat;
        live.nopic_line_color = nopic_line_color;
        live.rec = rec;
        live.record_url = record_url;
        live.buz_url = buz_url;
        live.record_seconds = record_seconds;
        live.create_time = create_time;
        live.group = group;
        live.distance = distance;
        live.position = position;
        live.fromEntity = fromEntity;
        live.rotate = rotate;
        live.landscape = landscape;
        live.live_type = live_type;
        live.tab_key = tab_key;
        live.link = link;
        live.ptype = ptype;
        live.token = token;
        live.newbie = newbie;
        live.channel_id = channel_id;
        live.extend_type = extend_type;
        live.liveauth = liveauth;
        live.friend_rand_id = friend_rand_id;
        if (link_info != null) {
            live.link_info = link_info.toAdrModel();
        }
        live.sub_live_type = sub_live_type;
        live.isLock = isLock;
        if (bg != null) {
            live.bg = bg.toRoomBgInfo();
        }
        live.fromUid = fromUid;
        return live;
    }


    /**
     * Reads in the write order of writeToParcel. ptype comes before link_info and link, and the
     * two search fields sit between position and fromEntity. A new field must be inserted at the
     * same point in both methods, or every later value is read from the wrong position.
     */
    protected LiveParcelableParam(Parcel in) {
        slot = in.readInt();
        // readParcelable uses the given class loader to recreate the nested object; a null written
        // by writeParcelable comes back as null.
        creator = in.readParcelable(UserParcelableParam.class.getClassLoader());
        id = in.readString();
        show_id = in.readInt();
        city = in.readString();
        image = in.readString();
        name = in.readString();
        multi = in.readInt();
        online_users = in.readInt();
        status = in.readInt();
        stream_addr = in.readString();
        optimal = in.readInt();
        room_id = in.readInt();
        publish_addr = in.readString();
        share_addr = in.readString();
        top = in.readInt();
        pub = in.readInt();
        pic = in.readInt();
        pub_stat = in.readInt();
        nopic_line_color = in.readInt();
        rec = in.readString();
        record_url = in.readString();
        buz_url = in.readString();
        record_seconds = in.readInt();
        create_time = in.readString();
        group = in.readInt();
        distance = in.readString();
        position = in.readInt();
        specSearchType = in.readInt();
        specSearchKeyword = in.readString();
        fromEntity = in.readParcelable(FromEntity.class.getClassLoader());
        rotate = in.readInt();
        landscape = in.readInt();
        live_type = in.readString();
        tab_key = in.readString();
        ptype = in.readInt();
        link_info = in.readParcelable(AdrParcelableParam.class.getClassLoader());
        link = in.readInt();
        token = in.readString();
        channel_id = in.readInt();
        newbie = in.readParcelable(NewbieModel.class.getClassLoader());
        extend_type = in.readString();
        sub_live_type = in.readString();
        liveauth = in.readParcelable(LiveauthModel.class.getClassLoader());
        friend_rand_id = in.readString();
        // The boolean is stored as one byte, and any non-zero value reads as true.
        isLock = in.readByte() != 0;
        bg = in.readParcelable(RoomBgInfo.class.getClassLoader());
        fromUid = in.readInt();
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild instances from a Parcel.
     */
    public static final Creator<LiveParcelableParam> CREATOR = new Creator<LiveParcelableParam>() {
        @Override
        public LiveParcelableParam createFromParcel(Parcel in) {
            return new LiveParcelableParam(in);
        }

        @Override
        public LiveParcelableParam[] newArray(int size) {
            return new LiveParcelableParam[size];
        }
    };

    /**
     * Zero marks that no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here defines the layout the Parcel constructor depends on.
        dest.writeInt(slot);
        dest.writeParcelable(creator, flags);
        dest.writeString(id);
        dest.writeInt(show_id);
        dest.writeString(city);
        dest.writeString(image);
        dest.writeString(name);
        dest.writeInt(multi);
        dest.writeInt(online_users);
        dest.writeInt(status);
        dest.writeString(stream_addr);
        dest.writeInt(optimal);
        dest.writeInt(room_id);
        dest.writeString(publish_addr);
        dest.writeString(share_addr);
        dest.writeInt(top);
        dest.writeInt(pub);
        dest.writeInt(pic);
        dest.writeInt(pub_stat);
        dest.writeInt(nopic_line_color);
        dest.writeString(rec);
        dest.writeString(record_url);
        dest.writeString(buz_url);
        dest.writeInt(record_seconds);
        dest.writeString(create_time);
        dest.writeInt(group);
        dest.writeString(distance);
        dest.writeInt(position);
        dest.writeInt(specSearchType);
        dest.writeString(specSearchKeyword);
        dest.writeParcelable(fromEntity, flags);
        dest.writeInt(rotate);
        dest.writeInt(landscape);
        dest.writeString(live_type);
        dest.writeString(tab_key);
        dest.writeInt(ptype);
        dest.writeParcelable(link_info, flags);
        dest.writeInt(link);
        dest.writeString(token);
        dest.writeInt(channel_id);
        dest.writeParcelable(newbie, flags);
        dest.writeString(extend_type);
        dest.writeString(sub_live_type);
        dest.writeParcelable(liveauth, flags);
        dest.writeString(friend_rand_id);
        // Writes 1 for true and 0 for false, matching the read in the Parcel constructor.
        dest.writeByte(isLock ? (byte) 1 : (byte) 0);
        dest.writeParcelable(bg, flags);
        // fromUid is written last, so a field appended after it must also be read after it.
        dest.writeInt(fromUid);
    }
}
