package com.ralmevia.chatdata.entity;

/**
 * 一段连续的消息: (min_msg_id, max_msg_id], stored as JSON in ChatBlock.
 */
public class MessageBlock {
    public long min_msg_id;
    public long max_msg_id;

    public MessageBlock() {
    }

    public MessageBlock(long min_msg_id, long max_msg_id) {
        this.min_msg_id = min_msg_id;
        this.max_msg_id = max_msg_id;
    }
}
