/*
 * Declares the accessors every chat contact record exposes, so comparators such as ContactSorter
 * can work on any implementation.
 */
package com.ralmevia.chatdata.entity;

public interface IChatContact {
    int NET_DELETE = 1;
    /**
     * The delete_flag value that ChatContact.isLocalDelete treats as locally deleted.
     */
    int LOCAL_DELETE = 1;

    Long getId();   // 本地ID

    int getPeer_id(); // 对端用户的id

    /**
     * Second ordering key in ContactSorter after top_weight; a zero value there means fall back to
     * version_id.
     */
    long getSort_key();

    long getCreate_time(); // 第一条消息的时间

    long getUpdate_time();  // 最后一次的的消息的时间

    long getLast_msgid(); // 最后一条消息的id

    String getLast_msg(); // 最后一条消息的内容

    String getContact_user();  // 联系人用户

    int getUnread_count(); // 未读消息

    int getContact_type();

    String getStatus();

    int getTop_weight(); // 置顶权重，权重越大，越靠前展示

    long getLocal_update_time();  // 本地时间

    int getDelete_flag();

    boolean isLocalDelete();

    boolean isNetDelete();

    /**
     * ContactSorter's fallback key; a zero on either contact passes the decision to
     * local_update_time.
     */
    long getVersion_id();

    int getUnread_gift_count();

    int getStick(); // 置顶

    void setStick(int stick);

    void setId(Long id);

    void setSort_key(long sort_key);

    void setContact_type(int contact_type);

    void setContact_user(String contact_user);

    void setCreate_time(long create_time);

    void setLast_msg(String last_msg);

    void setStatus(String status);

    void setTop_weight(int top_weight);

    void setPeer_id(int peer_id);

    void setLast_msgid(long last_msgid);

    void setUpdate_time(long update_time);

    void setDelete_flag(int delete_flag);

    void setVersion_id(long version_id);

    void setUnread_count(int unread_count);

    void setLocal_update_time(long local_update_time);

    void setUnread_gift_count(int unread_gift_count);
}
