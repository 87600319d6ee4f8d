/*
 * Contract for one chat message, implemented by ChatMessage. It has a getter and a setter for each
 * stored column, so code can read and change messages without the concrete class.
 */
package com.ralmevia.chatdata.entity;

/**
 * 聊天消息
 */
public interface IChatMessage {
    /**
     * Values for getStatus; these two are the only status values declared here.
     */
    int STATUS_SENDING = 4;  // 本地发送中
    int STATUS_FAILED = 5;   // 发送失败

    Long getId();   // 本地ID

    long getCreate_time(); // 消息时间

    long getUpdate_time();

    long getMsgid(); // 服务端消息id

    String getContent(); // 消息内容(json)

    int getStatus();

    int getType(); // 消息类型

    int getHas_read();

    boolean getIs_sender(); // 是否自己发送

    long getSeq_id(); // 本地发送序号

    int getDelete_flag();

    int getPeer_id(); // 对端用户的id

    long getVersion_id();

    String getMsg_error();

    long getSort_key();

    /**
     * The setters mirror the getters one for one, in the same order.
     */
    void setId(Long id);

    void setCreate_time(long create_time);

    void setUpdate_time(long update_time);

    void setMsgid(long msgid);

    void setContent(String content);

    void setStatus(int status);

    void setType(int type);

    void setHas_read(int has_read);

    void setIs_sender(boolean is_sender);

    void setSeq_id(long seq_id);

    void setDelete_flag(int delete_flag);

    void setPeer_id(int peer_id);

    void setVersion_id(long version_id);

    void setMsg_error(String msg_error);

    void setSort_key(long sort_key);
}
