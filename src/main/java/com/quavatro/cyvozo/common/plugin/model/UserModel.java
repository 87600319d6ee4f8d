/*
 * Holds a user's profile, filled from JSON by Gson through the @SerializedName keys, and flattens
 * it to and from an Android Parcel. writeToParcel and the protected Parcel constructor write and
 * read the fields in one fixed sequence. The nested UserAuthExtra and PortraitAlbum repeat that
 * pattern with their own CREATORs, so each writer and reader pair must change together. Identity
 * for equals and hashCode is the numeric id alone. Helper methods derive display values: a proxied
 * portrait URL, a city from a hometown string, and the selected verification entries.
 */
package com.quavatro.cyvozo.common.plugin.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 基础的user模型
 */
public class UserModel extends BaseModel implements Parcelable {
    private static final long serialVersionUID = 1;
    @SerializedName("id")
    public int id = 0;
    @SerializedName("show_uid")
    public String show_uid = "";
    @SerializedName("nick")
    public String nick = "";
    @SerializedName("portrait")
    public String portrait = "";
    @SerializedName("ptr")
    public String ptr;
    @SerializedName("good_id")
    public String good_id = "";
    @SerializedName("gender")
    public int gender;
    @SerializedName("location")
    public String location;
    @SerializedName("description")
    public String description;
    @SerializedName("third_platform")
    public String third_platform;
    @SerializedName("rank_veri")
    public int rank_veri;
    @SerializedName("veri_info")
    public String veri_info;
    @SerializedName("level")
    public int level;
    @SerializedName("verify_list")
    public ArrayList<VerifyInfo> verify_list;
    /**
     * The default is the four-letter string "null", not a null reference, and both constructors
     * assign it again.
     */
    @SerializedName("relation")
    public String relation = "null";
    @SerializedName("isFollowing")
    public boolean isFollowing = false;
    @SerializedName("emotion")
    public String emotion;
    @SerializedName("inke_verify")
    public int inke_verify;
    @SerializedName("hometown")
    public String hometown;
    @SerializedName("verified")
    public String verified;
    @SerializedName("profession")
    public String profession;
    @SerializedName("verified_reason")
    public String verified_reason;
    @SerializedName("birth")
    public String birth;
    @SerializedName("verify_type")
    public String verify_type;
    @SerializedName("verify_info")
    public String verify_info;
    @SerializedName("verified_url")
    public String verified_url;
    @SerializedName("gmutex")
    public String gmutex;
    public UserAuthExtra verify_extra;
    @SerializedName("ext")
    public UserCrownInfo ext;
    @SerializedName("liverank")
    public LiveRank liverank;
    @SerializedName("privilege_info")
    public PrivilegeModel privilege_info;

    /**
     * Being Serializable is what lets writeList put head_frame entries into the Parcel and
     * readList restore them.
     */
    public static class HeadFrameInfo implements Serializable {
        public int id;
        public boolean is_selected;
        public String name;
        public String title;
        public String expire_at_str;
        public String url;
    }

    public ArrayList<HeadFrameInfo> head_frame;
    public String head_frame_url;

    /**
     * The Parcel framework calls this to rebuild users. createFromParcel goes through
     * parseUserModel to the protected Parcel constructor, and newArray returns an array of nulls
     * of the requested size.
     */
    public static final Creator<UserModel> CREATOR = new Creator() {
        public UserModel parseUserModel(Parcel in) {
            return new UserModel(in);
        }

        public UserModel[] newUserModelArray(int size) {
            return new UserModel[size];
        }

        public UserModel createFromParcel(Parcel source) {
            return parseUserModel(source);
        }

        public UserModel[] newArray(int size) {
            return newUserModelArray(size);
        }
    };

    /**
     * The is_selected flag on these entries drives getSelectedVerify and getSelectedVerifyList.
     */
    public static class VerifyInfo implements Serializable {
        public int id;
        public boolean is_selected;
        public long expire_at;
        public String expire_at_str;
        public String reason;
        public String url;
        public String type;
        public String verified_prefix;
    }
    
    /**
     * Only the returned value goes through ImageUrlBuilder.toProxyUrl; the field keeps the raw
     * value, and that raw value is what gets parcelled and printed.
     */
    public String getPortrait() {
    	return ImageUrlBuilder.toProxyUrl(this.portrait);
    }

    public static class UserAuthExtra extends BaseModel implements Parcelable {
        public static final Creator<UserAuthExtra> CREATOR = new Creator() {
            public UserAuthExtra parseUserAuthExtra(Parcel in) {
                return new UserAuthExtra(in);
            }

            public UserAuthExtra[] newUserAuthExtraArray(int size) {
                return new UserAuthExtra[size];
            }

            public UserAuthExtra createFromParcel(Parcel source) {
                return parseUserAuthExtra(source);
            }

            public UserAuthExtra[] newArray(int size) {
                return newUserAuthExtraArray(size);
            }
        };
        public String desc_extra;
        public List<PortraitAlbum> portrait_album;
        public boolean show;
        public String nick_extra;
        public String tips;

        /**
         * describeContents returns 0 because the flattened data holds no file descriptors.
         */
        public static class PortraitAlbum extends BaseModel implements Parcelable {
            public static final Creator<PortraitAlbum> CREATOR = new Creator() {
                public PortraitAlbum parsePortraitAlbum(Parcel in) {
                    return new PortraitAlbum(in);
                }

                public PortraitAlbum[] newPortraitAlbumArray(int size) {
                    return new PortraitAlbum[size];
                }

                public PortraitAlbum createFromParcel(Parcel source) {
                    return parsePortraitAlbum(source);
                }

                public PortraitAlbum[] newArray(int size) {
                    return newPortraitAlbumArray(size);
                }
            };
            public String img;
            public int status;
            public String type;

            public int describeContents() {
                return 0;
            }

            /**
             * The write order is img, status, type, and the Parcel constructor below reads in
             * exactly that order.
             */
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.img);
                dest.writeInt(this.status);
                dest.writeString(this.type);
            }

            public PortraitAlbum() {
            }

            protected PortraitAlbum(Parcel in) {
                this.img = in.readString();
                this.status = in.readInt();
                this.type = in.readString();
            }
        }

        /**
         * Returns the first album in list order whose type equals the argument. It returns null
         * when portrait_album is null or nothing matches. A null argument matches nothing, because
         * equals(null) is false.
         */
        public PortraitAlbum getAlbumByType(String type) {
            if (this.portrait_album != null) {
                for (PortraitAlbum album : this.portrait_album) {
                    if (album.type.equals(type)) {
                        return album;
                    }
                }
            }
            return null;
        }

        /**
         * This is the same search as getAlbumByType, but it returns the match's img, so a null
         * result cannot tell "no album" from "album with a null img".
         */
        public String getAlbumImgByType(String type) {
            if (this.portrait_album != null) {
                for (PortraitAlbum album : this.portrait_album) {
                    if (album.type.equals(type)) {
                        return album.img;
                    }
                }
            }
            return null;
        }

        public int describeContents() {
            return 0;
        }

        /**
         * The Parcel order is show, tips, nick_extra, desc_extra, portrait_album, which differs
         * from the declaration order; the Parcel constructor must read in this same order.
         */
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte((byte) (this.show ? 1 : 0));
            dest.writeString(this.tips);
            dest.writeString(this.nick_extra);
            dest.writeString(this.desc_extra);
            dest.writeList(this.portrait_album);
        }

        public UserAuthExtra() {
        }

        protected UserAuthExtra(Parcel in) {
            boolean showValue = false;
            // Any nonzero byte reads as true, mirroring the 1/0 written by writeToParcel.
            if (in.readByte() != (byte) 0) {
                showValue = true;
            }
            this.show = showValue;
            this.tips = in.readString();
            this.nick_extra = in.readString();
            this.desc_extra = in.readString();
            // The list is created before readList fills it, so portrait_album is non-null after
            // unparcelling.
            this.portrait_album = new ArrayList();
            in.readList(this.portrait_album, PortraitAlbum.class.getClassLoader());
        }
    }

    public long beliked_num;
    public int fans_num;
    public int follow_num;
    public String hang_pic;

    /**
     * Only these three fields are set; the rest keep their initializer values, e.g. relation
     * "null" and show_uid "".
     */
    public UserModel(int id, String nick, String portrait) {
        this.id = id;
        this.nick = nick;
        this.portrait = portrait;
    }

    /**
     * The raw portrait is printed, not getPortrait(). good_id, verify_list, verified_url,
     * verify_extra and the three counts are left out.
     */
    public String toString() {
        return "UserModel{id=" + this.id + ", show_uid='" + this.show_uid + '\'' + ", nick='" + this.nick + '\'' + ", portrait='" + this.portrait + '\'' + ", gender=" + this.gender + ", location='" + this.location + '\'' + ", description='" + this.description + '\'' + ", third_platform='" + this.third_platform + '\'' + ", rank_veri=" + this.rank_veri + ", veri_info='" + this.veri_info + '\'' + ", level=" + this.level + ", relation='" + this.relation + '\'' + ", isFollowing=" + this.isFollowing + ", emotion='" + this.emotion + '\'' + ", inke_verify=" + this.inke_verify + ", hometown='" + this.hometown + '\'' + ", verified='" + this.verified + '\'' + ", profession='" + this.profession + '\'' + ", verified_reason='" + this.verified_reason + '\'' + ", birth='" + this.birth + '\'' + ", verify_type='" + this.verify_type + '\'' + ", verify_info='" + this.verify_info + '\'' + ", gmutex='" + this.gmutex + '\'' + ", ext=" + this.ext + ", liverank=" + this.liverank + ", head_frame=" + this.head_frame + ", head_frame_url=" + this.head_frame_url + ", privilege_info=" + this.privilege_info + ", hang_pic='" + this.hang_pic + '\'' + ", ptr='" + this.ptr + '\'' + '}';
    }

    /**
     * Two UserModels are equal when their ids match, whatever their other fields hold; for
     * example, two default-built models (id 0) are equal. Any other object is compared by
     * BaseModel's equals.
     */
    public boolean equals(Object obj) {
        if (obj instanceof UserModel) {
            return this.id == ((UserModel) obj).id;
        }
        return super.equals(obj);
    }

    /**
     * The hash is the id itself, which keeps it consistent with equals: users with the same id
     * land in the same hash bucket.
     */
    public int hashCode() {
        return this.id;
    }

    /**
     * Works on the argument, not on the hometown field. Example: "A&B" takes the substring from
     * the first "&", giving "&B", then strips "&" to give "B". If the result ends with the
     * single-character constant checked by endsWith, every occurrence of that character is
     * removed, not only the last.
     */
    public String getHomeTownCity(String hometown) {
        String city = "";
        // Null or empty input returns the fixed fallback string.
        if (TextUtils.isEmpty(hometown)) {
            city = "\u706b\u661f";
        } else {
            // Without "&", city stays empty and falls through to the fallback. With several,
            // replace strips them all, so "A&B&C" gives "BC".
            if (hometown.contains("&")) {
                city = hometown.substring(hometown.indexOf("&")).replace("&", "");
            }
            if (city.endsWith("\u5e02")) {
                city = city.replace("\u5e02", "");
            }
            // This covers input like "A&", which leaves nothing after stripping, and input that
            // held only the removed character.
            if (TextUtils.isEmpty(city)) {
                city = "\u706b\u661f";
            }
        }
        return city;
    }

    /**
     * Returns null, not an empty list, when CollectionUtils.isEmpty reports verify_list empty.
     * Otherwise it returns a new list, possibly empty, of the non-null selected entries in their
     * original order, so callers must handle both null and empty.
     */
    public List<VerifyInfo> getSelectedVerifyList() {
        List<VerifyInfo> m_verify_list_tmp = null;
        if (CollectionUtils.isEmpty(this.verify_list)) {
            return null;
        }
        m_verify_list_tmp = new ArrayList();
        Iterator it = this.verify_list.iterator();
        while (it.hasNext()) {
            VerifyInfo temp = (VerifyInfo) it.next();
            if (temp != null && temp.is_selected) {
                m_verify_list_tmp.add(temp);
            }
        }
        return m_verify_list_tmp;
    }

    /**
     * Returns the first selected non-null entry in list order, or null. For [unselected, selected
     * A, selected B] it returns A, and B is ignored.
     */
    public VerifyInfo getSelectedVerify() {
        if (!CollectionUtils.isEmpty(this.verify_list)) {
            Iterator it = this.verify_list.iterator();
            while (it.hasNext()) {
                VerifyInfo temp = (VerifyInfo) it.next();
                if (temp != null && temp.is_selected) {
                    return temp;
                }
            }
        }
        return null;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * This sequence of types is the wire format. The Parcel constructor reads the identical
     * sequence, so adding, removing or reordering a field here without the same change there
     * shifts every later read.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.show_uid);
        dest.writeString(this.nick);
        dest.writeString(this.portrait);
        dest.writeString(this.good_id);
        dest.writeInt(this.gender);
        dest.writeString(this.location);
        dest.writeString(this.description);
        dest.writeString(this.third_platform);
        dest.writeInt(this.rank_veri);
        dest.writeString(this.veri_info);
        // writeList stores each element as a value; VerifyInfo and HeadFrameInfo qualify because
        // they are Serializable.
        dest.writeList(this.verify_list);
        dest.writeList(this.head_frame);
        dest.writeString(this.head_frame_url);
        dest.writeInt(this.level);
        dest.writeString(this.relation);
        // The boolean goes out as byte 1 or 0.
        dest.writeByte((byte) (this.isFollowing ? 1 : 0));
        dest.writeString(this.emotion);
        dest.writeInt(this.inke_verify);
        dest.writeString(this.hometown);
        dest.writeString(this.verified);
        dest.writeString(this.profession);
        dest.writeString(this.verified_reason);
        dest.writeString(this.birth);
        dest.writeString(this.verify_type);
        dest.writeString(this.verify_info);
        dest.writeString(this.gmutex);
        // ext and privilege_info travel as Parcelables and liverank as a Serializable, and each is
        // read back with the matching Parcel method.
        dest.writeParcelable(this.ext, flags);
        dest.writeSerializable(this.liverank);
        dest.writeParcelable(this.privilege_info, flags);
        dest.writeString(this.hang_pic);
        dest.writeString(this.ptr);
        // verify_extra is flattened by UserAuthExtra's own writeToParcel, nested inside this one.
        dest.writeParcelable(this.verify_extra, flags);
        dest.writeLong(this.beliked_num);
        dest.writeInt(this.follow_num);
        dest.writeInt(this.fans_num);
    }

    /**
     * Assigns the same values the field initializers already give.
     */
    public UserModel() {
        this.id = 0;
        this.show_uid = "";
        this.nick = "";
        this.portrait = "";
        this.good_id = "";
        this.relation = "null";
        this.isFollowing = false;
    }

    /**
     * The defaults are assigned first and then overwritten. readString returns null wherever
     * writeString was given null, so the "" defaults do not survive for those fields.
     */
    protected UserModel(Parcel in) {
        this.id = 0;
        this.show_uid = "";
        this.nick = "";
        this.portrait = "";
        this.good_id = "";
        this.relation = "null";
        this.isFollowing = false;
        this.id = in.readInt();
        this.show_uid = in.readString();
        this.nick = in.readString();
        this.portrait = in.readString();
        this.good_id = in.readString();
        this.gender = in.readInt();
        this.location = in.readString();
        this.description = in.readString();
        this.third_platform = in.readString();
        this.rank_veri = in.readInt();
        this.veri_info = in.readString();
        // The lists are created before readList fills them, so verify_list and head_frame are
        // non-null after unparcelling. By contrast, a Gson-built instance whose JSON lacks the key
        // leaves verify_list null.
        this.verify_list = new ArrayList();
        in.readList(this.verify_list, VerifyInfo.class.getClassLoader());
        this.head_frame = new ArrayList();
        in.readList(this.head_frame, HeadFrameInfo.class.getClassLoader());
        this.head_frame_url = in.readString();
        this.level = in.readInt();
        this.relation = in.readString();
        // Any nonzero byte reads as true.
        this.isFollowing = in.readByte() != (byte) 0;
        this.emotion = in.readString();
        this.inke_verify = in.readInt();
        this.hometown = in.readString();
        this.verified = in.readString();
        this.profession = in.readString();
        this.verified_reason = in.readString();
        this.birth = in.readString();
        this.verify_type = in.readString();
        this.verify_info = in.readString();
        this.gmutex = in.readString();
        // The class loaders let the Parcel find the concrete classes of the nested objects.
        this.ext = (UserCrownInfo) in.readParcelable(UserCrownInfo.class.getClassLoader());
        this.liverank = (LiveRank) in.readSerializable();
        this.privilege_info = (PrivilegeModel) in.readParcelable(PrivilegeModel.class.getClassLoader());
        this.hang_pic = in.readString();
        this.ptr = in.readString();
        this.verify_extra = (UserAuthExtra) in.readParcelable(UserAuthExtra.class.getClassLoader());
        // These reads match the write order at the end of writeToParcel: beliked_num as a long,
        // then follow_num, then fans_num.
        this.beliked_num = in.readLong();
        this.follow_num = in.readInt();
        this.fans_num = in.readInt();
    }
}
