/*
 * Mutable row holder behind IChatMessage that ChatMessageDao builds from cursors and binds into
 * statements. Each field maps to the CHAT_MESSAGE column of the same name. Accessors only read or
 * write a field, with no checks or derived values, so keeping the fields consistent is left to
 * callers.
 */
package com.ralmevia.chatdata.entity;

/**
 * 聊天消息, stored by ChatMessageDao in the CHAT_MESSAGE table.
 */
public class ChatMessage implements IChatMessage {

    /**
     * The only boxed field. Null means the message is not yet inserted; ChatMessageDao then lets
     * SQLite assign the key and writes it back here.
     */
    protected Long id;
    protected long create_time;
    protected long update_time;
    protected long msgid;
    /**
     * content and msg_error may be null. Every other field is a primitive, so it can never be null
     * and defaults to 0 or false.
     */
    protected String content;
    protected int status;
    protected int type;
    protected int has_read;
    /**
     * Stored as INTEGER 1 or 0 by ChatMessageDao and read back as true for any nonzero value.
     */
    protected boolean is_sender;
    protected long seq_id;
    protected int delete_flag;
    protected int peer_id;
    protected long version_id;
    protected String msg_error;
    protected long sort_key;

    /**
     * Parameter order equals the column ordinals 0 to 14 that ChatMessageDao.readEntity passes in.
     * Many neighbours share a type, such as create_time, update_time and msgid, all long.
     * Reordering them would still compile but would fill the wrong fields.
     */
    public ChatMessage(Long id, long create_time, long update_time, long msgid, String content, int status, int type, int has_read, boolean is_sender, long seq_id, int delete_flag, int peer_id, long version_id, String msg_error, long sort_key) {
        this.id = id;
        this.create_time = create_time;
        this.update_time = update_time;
        this.msgid = msgid;
        this.content = content;
        this.status = status;
        this.type = type;
        this.has_read = has_read;
        this.is_sender = is_sender;
        this.seq_id = seq_id;
        this.delete_flag = delete_flag;
        this.peer_id = peer_id;
        this.version_id = version_id;
        this.msg_error = msg_error;
        this.sort_key = sort_key;
    }

    /**
     * Leaves id and both strings null, every number 0 and is_sender false.
     */
    public ChatMessage() {
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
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

    @Override
    public void setUpdate_time(long update_time) {
        this.update_time = update_time;
    }

    @Override
    public long getMsgid() {
        return msgid;
    }

    @Override
    public void setMsgid(long msgid) {
        this.msgid = msgid;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int getHas_read() {
        return has_read;
    }

    @Override
    public void setHas_read(int has_read) {
        this.has_read = has_read;
    }

    @Override
    public boolean getIs_sender() {
        return is_sender;
    }

    @Override
    public void setIs_sender(boolean is_sender) {
        this.is_sender = is_sender;
    }

    @Override
    public long getSeq_id() {
        return seq_id;
    }

    @Override
    public void setSeq_id(long seq_id) {
        this.seq_id = seq_id;
    }

    @Override
    public int getDelete_flag() {
        return delete_flag;
    }

    @Override
    public void setDelete_flag(int delete_flag) {
        this.delete_flag = delete_flag;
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
    public long getVersion_id() {
        return version_id;
    }

    @Override
    public void setVersion_id(long version_id) {
        this.version_id = version_id;
    }

    @Override
    public String getMsg_error() {
        return msg_error;
    }

    @Override
    public void setMsg_error(String msg_error) {
        this.msg_error = msg_error;
    }

    @Override
    public long getSort_key() {
        return sort_key;
    }

    @Override
    public void setSort_key(long sort_key) {
        this.sort_key = sort_key;
    }
}
