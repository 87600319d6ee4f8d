/*
 * Holds one chat contact row, the conversation with a single peer, as plain mutable fields behind
 * the IChatContact accessors, and lets Android pass it between components as a Parcelable.
 * writeToParcel and the Parcel constructor form a pair that must write and read the same fields in
 * the same order and with the same types; CREATOR routes unparcelling to that constructor.
 * isLocalDelete reads delete_flag, while ContactSorter orders contacts by top_weight, sort_key,
 * version_id and local_update_time.
 */
package com.ralmevia.chatdata.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 联系人信息
 */
public class ChatContact implements Parcelable, IChatContact {


    /**
     * ID
     */
    protected Long id;
    /**
     * 对端用户的id
     */
    protected int peer_id;
    /**
     * 会话第一条消息的时间
     */
    protected long create_time;
    /**
     * 会话最后消息的时间
     */
    protected long update_time;
    /**
     * 最新消息ID
     */
    protected long last_msgid;
    /**
     * 最新消息
     */
    protected String last_msg;
    /**
     * 联系人用户
     */
    protected String contact_user;
    /**
     * 消息未读数
     */
    protected int unread_count;
    /**
     * 聊天类型
     */
    protected int contact_type;
    /**
     * 当前状态
     */
    protected String status;
    /**
     * 置顶权重
     */
    protected int top_weight;
    /**
     * 本地更新
     */
    protected long local_update_time;
    /**
     * Stored and parcelled as a raw int with no check on its value.
     */
    protected int delete_flag;
    /**
     * ContactSorter uses this as its ordering key when either compared contact has a zero
     * sort_key.
     */
    protected long version_id;

    protected int unread_gift_count;

    /**
     * 排序使用
     */
    protected long sort_key;

    /**
     * 置顶
     */
    protected int stick;

    /**
     * 关系, null when the server gave none. getLatestContact skips contacts with relation 2.
     */
    protected Integer relation;


    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public int getPeer_id() {
        return peer_id;
    }

    @Override
    public void setPeer_id(int peer_id) {
        this.peer_id = peer_id;
    }

    @Override
    public long getCreate_time() {
        return create_time;
    }

    @Override
    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    @Override
    public long getUpdate_time() {
        return update_time;
    }

    /**
     * The parameter name differs from the field, but the value is stored as update_time.
     */
    @Override
    public void setUpdate_time(long last_msgtime) {
        this.update_time = last_msgtime;
    }

    @Override
    public long getLast_msgid() {
        return last_msgid;
    }

    @Override
    public void setLast_msgid(long last_msgid) {
        this.last_msgid = last_msgid;
    }

    @Override
    public String getLast_msg() {
        return last_msg;
    }

    @Override
    public void setLast_msg(String last_msg) {
        this.last_msg = last_msg;
    }

    @Override
    public String getContact_user() {
        return contact_user;
    }

    @Override
    public void setContact_user(String contact_user) {
        this.contact_user = contact_user;
    }

    @Override
    public int getUnread_count() {
        return unread_count;
    }

    @Override
    public void setUnread_count(int unread_count) {
        this.unread_count = unread_count;
    }

    @Override
    public int getContact_type() {
        return contact_type;
    }

    @Override
    public void setContact_type(int contact_type) {
        this.contact_type = contact_type;
    }

    @Override
    public String getStatus() {
        return status;
    }

    @Override
    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public int getTop_weight() {
        return top_weight;
    }

    @Override
    public void setTop_weight(int top_weight) {
        this.top_weight = top_weight;
    }

    @Override
    public long getLocal_update_time() {
        return local_update_time;
    }

    @Override
    public void setLocal_update_time(long local_update_time) {
        this.local_update_time = local_update_time;
    }

    @Override
    public int getDelete_flag() {
        return delete_flag;
    }

    @Override
    public void setDelete_flag(int delete_flag) {
        this.delete_flag = delete_flag;
    }

    /**
     * True only when delete_flag equals LOCAL_DELETE, so any other flag value counts as not
     * deleted locally.
     */
    @Override
    public boolean isLocalDelete() {
        return getDelete_flag() == LOCAL_DELETE;
    }

    /**
     * Returns false whatever delete_flag holds, so callers cannot see a net deletion through this
     * method.
     */
    @Override
    public boolean isNetDelete() {
        return false;      //not use
    }

    @Override
    public long getVersion_id() {
        return version_id;
    }

    @Override
    public void setVersion_id(long version_id) {
        this.version_id = version_id;
    }

    @Override
    public int getUnread_gift_count() {
        return unread_gift_count;
    }

    @Override
    public void setUnread_gift_count(int unread_gift_count) {
        this.unread_gift_count = unread_gift_count;
    }

    /**
     * Zero because the parcel carries only primitives, strings and boxed numbers, with no file
     * descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes all eighteen fields in declaration order. A new field must go at the same position
     * here and in the Parcel constructor, or every later field is read misaligned.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Uses writeValue rather than writeLong because id is a nullable Long; writeValue records
        // a type tag so that readValue can restore null.
        dest.writeValue(this.id);
        dest.writeInt(this.peer_id);
        dest.writeLong(this.create_time);
        dest.writeLong(this.update_time);
        dest.writeLong(this.last_msgid);
        dest.writeString(this.last_msg);
        dest.writeString(this.contact_user);
        dest.writeInt(this.unread_count);
        dest.writeInt(this.contact_type);
        dest.writeString(this.status);
        dest.writeInt(this.top_weight);
        dest.writeLong(this.local_update_time);
        dest.writeInt(this.delete_flag);
        dest.writeLong(this.version_id);
        dest.writeInt(unread_gift_count);
        dest.writeLong(this.sort_key);
        dest.writeInt(this.stick);
        // relation may be null for the same reason as id, so it goes through writeValue and is
        // read back with readValue.
        dest.writeValue(this.relation);
    }

    @Override
    public long getSort_key() {
        return sort_key;
    }

    @Override
    public void setSort_key(long sort_key) {
        this.sort_key = sort_key;
    }

    @Override
    public int getStick() {
        return stick;
    }

    @Override
    public void setStick(int stick) {
        this.stick = stick;
    }

    /**
     * Not part of IChatContact, so code holding only the interface cannot read relation.
     */
    public Integer getRelation() {
        return relation;
    }

    public void setRelation(Integer relation) {
        this.relation = relation;
    }

    /**
     * Reads back exactly what writeToParcel wrote, in the same order. The casts succeed because
     * readValue returns the boxed type that was written, or null.
     */
    protected ChatContact(Parcel in) {
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.peer_id = in.readInt();
        this.create_time = in.readLong();
        this.update_time = in.readLong();
        this.last_msgid = in.readLong();
        this.last_msg = in.readString();
        this.contact_user = in.readString();
        this.unread_count = in.readInt();
        this.contact_type = in.readInt();
        this.status = in.readString();
        this.top_weight = in.readInt();
        this.local_update_time = in.readLong();
        this.delete_flag = in.readInt();
        this.version_id = in.readLong();
        this.unread_gift_count = in.readInt();
        this.sort_key = in.readLong();
        this.stick = in.readInt();
        this.relation = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    /**
     * Android's unparcelling entry point; newArray only allocates the array, leaving every slot
     * null.
     */
    public static final Creator<ChatContact> CREATOR = new Creator<ChatContact>() {
        @Override
        public ChatContact createFromParcel(Parcel source) {
            return new ChatContact(source);
        }

        @Override
        public ChatContact[] newArray(int size) {
            return new ChatContact[size];
        }
    };

    /**
     * Sets every field except relation, which stays null; the last_msgtime argument fills
     * update_time.
     */
    public ChatContact(Long id, int peer_id, long create_time, long last_msgtime, long last_msgid, String last_msg, String contact_user, int unread_count, int contact_type, String status, int top_weight, long local_update_time, int delete_flag, long version_id, int unread_gift_count, long sort_key, int stick) {
        this.id = id;
        this.peer_id = peer_id;
        this.create_time = create_time;
        this.update_time = last_msgtime;
        this.last_msgid = last_msgid;
        this.last_msg = last_msg;
        this.contact_user = contact_user;
        this.unread_count = unread_count;
        this.contact_type = contact_type;
        this.status = status;
        this.top_weight = top_weight;
        this.local_update_time = local_update_time;
        this.delete_flag = delete_flag;
        this.version_id = version_id;
        this.unread_gift_count = unread_gift_count;
        this.sort_key = sort_key;
        this.stick = stick;
    }

    /**
     * Leaves every primitive at zero and every reference, including id and relation, at null.
     */
    public ChatContact() {
    }


}
