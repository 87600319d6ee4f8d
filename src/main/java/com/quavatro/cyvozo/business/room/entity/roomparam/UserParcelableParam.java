/*
 * Parcelable copy of a UserModel's profile fields, so a user can travel in an Android Parcel. The
 * UserModel constructor copies the fields in, toUserModel copies the same fields into a new
 * UserModel, and writeToParcel together with the Parcel constructor serialises them. A Parcel is
 * read by position, so the writer and the reader must list the fields in the same order with
 * matching types. Adding a field therefore means editing all four places.
 */
package com.quavatro.cyvozo.business.room.entity.roomparam;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavatro.cyvozo.common.plugin.model.UserModel;

public class UserParcelableParam implements Parcelable {

    /**
     * These defaults apply only with the no-argument constructor or a null UserModel; copying a
     * non-null model overwrites them, null values included.
     */
    public int id = 0;
    /**
     * 用户名
     */
    public String nick = "";
    /**
     * 头像URL
     */
    public String portrait = "";
    /**
     * 性别 1 男性 2 女性 3 保密 其他 保密
     */
    public int gender = 3;

    public String location;
    /**
     * 个性宣言
     */
    public String description;
    public String third_platform;
    public int rank_veri;
    public String veri_info;
    public int level;
    /**
     * Starts as the four-letter string "null", not a null reference, so it differs from a relation
     * copied as null.
     */
    public String relation = "null";       // "N/A"   "FOLLOWING"   "MUTUAL"

    public boolean isFollowing = false;  //本地字段
    public String emotion;
    public int inke_verify;
    public String hometown;
    public String verified;
    public String profession;
    public String verified_reason;
    public String birth;
    public String verify_type;
    public String verify_info;
    public String gmutex;
    public String show_uid;
    public String good_id;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A null user leaves every field at its declared default; otherwise all twenty-four fields are
     * copied by plain assignment, with no checks or conversions.
     */
    public UserParcelableParam(UserModel user) {
        if (user != null) {
            this.id = user.id;
            this.nick = user.nick;
            this.portrait = user.portrait;
            this.gender = user.gender;

            this.location = user.location;
            this.description = user.description;
            this.third_platform = user.third_platform;
            this.rank_veri = user.rank_veri;
            this.veri_info = user.veri_info;
            this.level = user.level;
            this.relation = user.relation;

            this.isFollowing = user.isFollowing;
            this.emotion = user.emotion;
            this.inke_verify = user.inke_verify;
            this.hometown = user.hometown;
            this.verified = user.verified;
            this.profession = user.profession;
            this.verified_reason = user.verified_reason;
            this.birth = user.birth;
            this.verify_type = user.verify_type;
            this.verify_info = user.verify_info;

            this.gmutex = user.gmutex;
            this.show_uid = user.show_uid;
            this.good_id = user.good_id;
        }
    }

    /**
     * Builds a fresh UserModel on each call and assigns the same twenty-four fields, so
     * constructing from a model and then calling this gives back equal field values.
     */
    public UserModel toUserModel() {
        UserModel userModel = new UserModel();
        userModel.id = this.id;
        userModel.nick = this.nick;
        userModel.portrait = this.portrait;
        userModel.gender = this.gender;
        userModel.location = this.location;
        userModel.description = this.description;
        userModel.third_platform = this.third_platform;
        userModel.rank_veri = this.rank_veri;
        userModel.veri_info = this.veri_info;
        userModel.level = this.level;
        userModel.relation = this.relation;
        userModel.isFollowing = this.isFollowing;
        userModel.emotion = this.emotion;
        userModel.inke_verify = this.inke_verify;
        userModel.hometown = this.hometown;
        userModel.verified = this.verified;
        userModel.profession = this.profession;
        userModel.verified_reason = this.verified_reason;
        userModel.birth = this.birth;
        userModel.verify_type = this.verify_type;
        userModel.verify_info = this.verify_info;
        userModel.gmutex = this.gmutex;
        userModel.show_uid = this.show_uid;
        userModel.good_id = this.good_id;
        return userModel;
    }

    /**
     * The order and the method used here define the parcel layout: ints go through writeInt,
     * isFollowing is written as a byte, and strings, null ones included, go through writeString.
     * Example: id 7 and then nick "a" are written first, so the reader must call readInt and then
     * readString before anything else.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.nick);
        dest.writeString(this.portrait);
        dest.writeInt(this.gender);
        dest.writeString(this.location);
        dest.writeString(this.description);
        dest.writeString(this.third_platform);
        dest.writeInt(this.rank_veri);
        dest.writeString(this.veri_info);
        dest.writeInt(this.level);
        dest.writeString(this.relation);
        // Example: true is written as 1 and false as 0.
        dest.writeByte(this.isFollowing ? (byte) 1 : (byte) 0);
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
        dest.writeString(this.show_uid);
        dest.writeString(this.good_id);
    }

    /**
     * Keeps the declared defaults: id 0, empty nick and portrait, gender 3, relation "null",
     * isFollowing false, and every other field null or 0.
     */
    public UserParcelableParam() {
    }

    /**
     * Reads each field in exactly the order writeToParcel wrote it; swapping two reads would hand
     * one field's data to another or misalign every later read.
     */
    protected UserParcelableParam(Parcel in) {
        this.id = in.readInt();
        this.nick = in.readString();
        this.portrait = in.readString();
        this.gender = in.readInt();
        this.location = in.readString();
        this.description = in.readString();
        this.third_platform = in.readString();
        this.rank_veri = in.readInt();
        this.veri_info = in.readString();
        this.level = in.readInt();
        this.relation = in.readString();
        // Any non-zero byte reads as true.
        this.isFollowing = in.readByte() != 0;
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
        this.show_uid = in.readString();
        this.good_id = in.readString();
    }

    /**
     * Android uses this to rebuild instances from a Parcel through the protected constructor and
     * to allocate typed arrays.
     */
    public static final Parcelable.Creator<UserParcelableParam> CREATOR = new Parcelable.Creator<UserParcelableParam>() {
        @Override
        public UserParcelableParam createFromParcel(Parcel source) {
            return new UserParcelableParam(source);
        }

        @Override
        public UserParcelableParam[] newArray(int size) {
            return new UserParcelableParam[size];
        }
    };
}
