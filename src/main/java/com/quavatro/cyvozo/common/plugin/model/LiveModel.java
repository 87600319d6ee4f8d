/*
 * Describes one live room: ids, creator, stream and share addresses, type strings and display
 * extras, plus nested models for labels, link info and similar. Instances move between components
 * as Parcelables. writeToParcel and the Parcel constructor walk the fields in one fixed order that
 * both must keep, with booleans stored as single bytes. equals and hashCode compare either room
 * ids or creator ids depending on isByFilterCreatorId. The is* helpers classify the room from
 * live_type, extend_type and rotate, and isCreator compares the creator with the logged-in user.
 */
package com.quavatro.cyvozo.common.plugin.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.quavatro.cyvozo.mechanism.user.UserManager;

import java.util.ArrayList;

public class LiveModel extends BaseModel implements Parcelable {
    /**
     * A constant Java-serialization version, so serialized forms stay compatible when fields are
     * added.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Starts at -1 and is carried through the Parcel like any other int.
     */
    public int bgIndex = -1;
    public String name;
    public String city;
    public String image;
    public String color;
    public String desc;//可能是直播间标题
    public int nopic_line_color;//直播间没有大图的时候，用来填充背景的颜色
    public int pic; // 是否有图片
    public int pub_stat = 1;
    public int slot;// 房间号
    public int multi;
    public int link;
    public int online_users;// 在线人数
    public int top; // 位置固定标志
    public int ptype; // 推广直播间类型

    /**
     * Starts as an empty string because the default branches of equals and hashCode call methods
     * on it.
     */
    public String id = "";
    public int show_id;
    public String tab_key;
    public int optimal;
    public String sub_live_type; // 直播子分类
    public String friend_rand_id; //朋友恋爱直播时，两朋友的随机id
    public String stream_addr; // 直播流地址
    public String publish_addr;// 推流地址
    public String share_addr;// 分享地址
    public int pub;
    public int group;// 分组
    public String
            live_type;// 直播主分类 normal_live(普通视频直播）audiolive(语音直播）residentlive(俱乐部直播) newbie(新人专区) friendlive(朋友恋爱)
    public String tag_name;

    public UserModel creator;
    public FromEntity fromEntity;
    public String from;// 进房来源
    public String logFrom;// 打点用的进房来源（tab_key 或 from）

    public boolean first_create;// 是否是第一次获得
    public long sync_key;
    public String share_desc;
    public int landscape;

    public CreatorLiveLabelModel extra; // 额外信息
    public AdrModel link_info;

    public LiveActiveInfoModel act_info;

    public ArrayList<Resource> like;
    public String rec;
    public String distance = ""; // 距离
    public boolean playPreLive;//是否直接播放上个房间
    public boolean isByFilterCreatorId;//是否按主播id判断相等

    public int fromUid;
    public String recommend_reason;
    public ExtraPubInfo extra_pubinfo;

    /**
     * Set by the LiveModel(boolean) constructor to mark a placeholder object.
     */
    public boolean isNull = false;//是否是空对象
    public String record_url;//直播回放地址
    public String buz_url;
    public int record_seconds;
    public String token;

    public int rotate;//旋转角度
    public String extend_type;
    public int channel_id;
    public String channel_tag;
    public String text;
    public String bg_image;
    public LiveauthModel liveauth;
    public NewbieModel newbie;
    public int position;
    public TagsBean tags;
    public String create_time;
    public int tag_id;//直播间标签id
    public String start;
    public String end;
    public String stime;
    public String etime;
    public String room_title;//直播间标题

    public UserModel share_user;//分享者信息
    public boolean isLock = false;//房间是否上锁
    public boolean isFavorite = false;//点赞
    public int room_id;
    public int status;


    public RoomBgInfo bg;//房间背景信息

    public LiveModel() {

    }

    /**
     * Reads in exactly the order writeToParcel writes; inserting or dropping one read shifts every
     * later value.
     */
    protected LiveModel(Parcel in) {
        slot = in.readInt();
        // Each nested Parcelable is read with its own class's loader so the stored class name can
        // be resolved.
        creator = in.readParcelable(UserModel.class.getClassLoader());
        id = in.readString();
        show_id = in.readInt();
        city = in.readString();
        image = in.readString();
        name = in.readString();
        multi = in.readInt();
        link = in.readInt();
        online_users = in.readInt();
        status = in.readInt();
        stream_addr = in.readString();
        sub_live_type = in.readString();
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
        rotate = in.readInt();
        landscape = in.readInt();
        tag_id = in.readInt();
        token = in.readString();
        fromEntity = in.readParcelable(FromEntity.class.getClassLoader());
        from = in.readString();
        logFrom = in.readString();
        fromUid = in.readInt();
        extra = in.readParcelable(CreatorLiveLabelModel.class.getClassLoader());
        recommend_reason = in.readString();
        live_type = in.readString();
        tab_key = in.readString();
        link_info = in.readParcelable(AdrModel.class.getClassLoader());
        act_info = in.readParcelable(LiveActiveInfoModel.class.getClassLoader());
        ptype = in.readInt();
        // Booleans come back from single bytes, and any nonzero byte means true.
        isByFilterCreatorId = in.readByte() != 0;
        // Pairs with writeTypedList, using Resource.CREATOR to rebuild each element.
        like = in.createTypedArrayList(Resource.CREATOR);
        playPreLive = in.readByte() != 0;
        isNull = in.readByte() != 0;
        extra_pubinfo = in.readParcelable(ExtraPubInfo.class.getClassLoader());
        channel_id = in.readInt();
        bg_image = in.readString();
        text = in.readString();
        channel_tag = in.readString();
        newbie = in.readParcelable(NewbieModel.class.getClassLoader());
        extend_type = in.readString();
        liveauth = in.readParcelable(LiveauthModel.class.getClassLoader());
        friend_rand_id = in.readString();
        tags = in.readParcelable(TagsBean.class.getClassLoader());
        first_create = in.readByte() != 0;
        share_desc = in.readString();
        // The only long field; it pairs with writeLong.
        sync_key = in.readLong();
        bgIndex = in.readInt();
        isLock = in.readByte() != 0;
        isFavorite = in.readByte() != 0;
        share_user = in.readParcelable(UserModel.class.getClassLoader());
        desc = in.readString();
        color = in.readString();
        room_title = in.readString();
        tag_name = in.readString();
        start = in.readString();
        end = in.readString();
        stime = in.readString();
        etime = in.readString();
        // bg is the last value both written and read, so new fields can be appended after it in
        // both methods.
        bg = in.readParcelable(RoomBgInfo.class.getClassLoader());
    }


    /**
     * isNewBie matches live_type against NEWBIE_LIVE.
     */
    public static final String NEWBIE_LIVE = "newbie";
    public static final String NORNAL_LIVE = "normal_live";

    public static final String GAME_KEY = "game";
    public static final int AUDIO_ROOM_ID = 400;
    public static final int AUDIO_CLUB_ROOM_ID = 600;

    /**
     * isMultiLive, isAudioClub and isPublic match live_type against FRIEND_LIVE, AUDIO_CLUB and
     * CHANNEL_LIVE.
     */
    public static final String FRIEND_LIVE = "friendlive";
    public static final String AUDIO_LIVE = "audiolive";
    public static final String AUDIO_CLUB = "residentlive";
    public static final String CHANNEL_LIVE = "public";


    /**
     * Builds a placeholder. Every field other than isNull keeps its default, so id is "" and
     * bgIndex is -1.
     */
    public LiveModel(boolean isNull) {
        this.isNull = isNull;
    }

    public LiveauthModel getLiveauthModel() {
        return liveauth;
    }

    /**
     * Only this object's isByFilterCreatorId flag picks the comparison. In creator mode the
     * creator ids are compared, and a model without a creator is not equal. Otherwise the two id
     * strings are compared.
     */
    @Override
    public boolean equals(Object obj) {
        if (null == obj) return false;
        else {
            if (this == obj) {
                return true;
            } else if (obj instanceof LiveModel) {
                if (isByFilterCreatorId && creator != null) {
                    UserModel otherCreator = ((LiveModel) obj).creator;
                    // hashCode returns creator.id as an int, so == here compares values.
                    return otherCreator != null && creator.id == otherCreator.id;
                } else {
                    // Reached when the flag is off or this model has no creator, which matches the
                    // id-string fallback in hashCode.
                    return id.equals(((LiveModel) obj).id);
                }

            } else {
                return false;
            }
        }
    }

    @Override
    public int hashCode() {
        // Follows equals. In creator mode with a creator, that creator id is the hash, so
        // creator id 1234 hashes to 1234. Every other case hashes the id string.
        if (isByFilterCreatorId && creator != null) {
            return creator.id;
        }
        return id.hashCode();
    }

    public boolean isMultiLive() {
        // A null or empty live_type gives false; only the exact string friendlive gives true.
        return TextUtils.isEmpty(live_type) ? false : TextUtils.equals(FRIEND_LIVE, live_type);
    }



    /**
     * 是否是宽屏直播间
     */
    public boolean isWideScreen(){
        // Only a rotate value of 1 counts as wide.
        return rotate == 1;
    }

    public boolean isNewBie() {
        // TextUtils.equals accepts null, so a missing live_type gives false.
        return TextUtils.equals(NEWBIE_LIVE, live_type);
    }
    public boolean isPublic() {
        return TextUtils.equals(CHANNEL_LIVE, live_type);
    }

    public boolean isMultiWithNewUi() {
        // Returns false for every instance, whatever its fields hold.
        return false;
    }

    /**
     * 是否HQ房间
     */
    public boolean isHqRoom() {
        // Called on the literal, so a null extend_type gives false, and "HQ" matches as well as
        // "hq".
        return "hq".equalsIgnoreCase(extend_type);
    }

    /**
     * 是否俱乐部直播间
     */
    public boolean isAudioClub() {
        return TextUtils.isEmpty(this.live_type) ? false : TextUtils.equals(this.live_type, AUDIO_CLUB);
    }

    public boolean isCreator() {
        // A room without a creator is never treated as the current user's own room.
        if (creator == null) return false;
        // Both conditions are required: a logged-in user, and a uid equal to the creator's id.
        if (UserManager.getInstance().isLoggedIn() && creator.id == UserManager.getInstance()
                .getUid()) return true;

        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format the Parcel constructor reads back, with slot first and bg
        // last.
        dest.writeInt(this.slot);
        dest.writeParcelable(this.creator, flags);
        dest.writeString(this.id);
        dest.writeInt(this.show_id);
        dest.writeString(this.city);
        dest.writeString(this.image);
        dest.writeString(this.name);
        dest.writeInt(this.multi);
        dest.writeInt(this.link);
        dest.writeInt(this.online_users);
        dest.writeInt(this.status);
        dest.writeString(this.stream_addr);
        dest.writeString(this.sub_live_type);
        dest.writeInt(this.optimal);
        dest.writeInt(this.room_id);
        dest.writeString(this.publish_addr);
        dest.writeString(this.share_addr);
        dest.writeInt(this.top);
        dest.writeInt(this.pub);
        dest.writeInt(this.pic);
        dest.writeInt(this.pub_stat);
        dest.writeInt(this.nopic_line_color);
        dest.writeString(this.rec);
        dest.writeString(this.record_url);
        dest.writeString(this.buz_url);
        dest.writeInt(this.record_seconds);
        dest.writeString(this.create_time);
        dest.writeInt(this.group);
        dest.writeString(this.distance);
        dest.writeInt(this.position);
        dest.writeInt(this.rotate);
        dest.writeInt(this.landscape);
        dest.writeInt(this.tag_id);
        dest.writeString(this.token);
        dest.writeParcelable(this.fromEntity, flags);
        dest.writeString(this.from);
        dest.writeString(this.logFrom);
        dest.writeInt(this.fromUid);
        dest.writeParcelable(this.extra, flags);
        dest.writeString(this.recommend_reason);
        dest.writeString(this.live_type);
        dest.writeString(this.tab_key);
        dest.writeParcelable(this.link_info, flags);
        dest.writeParcelable(this.act_info, flags);
        dest.writeInt(this.ptype);
        // Each boolean is written as byte 1 or 0; the constructor treats any nonzero byte as true.
        dest.writeByte(isByFilterCreatorId ? (byte) 1 : (byte) 0);
        // writeTypedList writes the count and then each Resource; createTypedArrayList reads them
        // back.
        dest.writeTypedList(like);
        dest.writeByte(playPreLive ? (byte) 1 : (byte) 0);
        dest.writeByte(isNull ? (byte) 1 : (byte) 0);
        dest.writeParcelable(extra_pubinfo, flags);
        dest.writeInt(channel_id);
        dest.writeString(bg_image);
        dest.writeString(text);
        dest.writeString(channel_tag);
        dest.writeParcelable(newbie, flags);
        dest.writeString(extend_type);
        dest.writeParcelable(liveauth, flags);
        dest.writeString(friend_rand_id);
        dest.writeParcelable(tags, flags);
        dest.writeByte(first_create ? (byte) 1 : (byte) 0);
        dest.writeString(share_desc);
        dest.writeLong(sync_key);
        dest.writeInt(this.bgIndex);
        dest.writeByte(isLock ? (byte) 1 : (byte) 0);
        dest.writeByte(isFavorite ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.share_user, flags);
        dest.writeString(this.desc);
        dest.writeString(this.color);
        dest.writeString(this.room_title);
        dest.writeString(this.tag_name);
        dest.writeString(this.start);
        dest.writeString(this.end);
        dest.writeString(this.stime);
        dest.writeString(this.etime);
        // The last write; add new fields after this one and after the matching read.
        dest.writeParcelable(this.bg, flags);
    }

    public static final Creator<LiveModel> CREATOR = new Creator<LiveModel>() {
        @Override
        public LiveModel createFromParcel(Parcel source) {
            return new LiveModel(source);
        }

        @Override
        public LiveModel[] newArray(int size) {
            return new LiveModel[size];
        }
    };

}
