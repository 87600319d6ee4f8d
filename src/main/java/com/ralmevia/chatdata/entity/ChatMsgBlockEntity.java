package com.ralmevia.chatdata.entity;

import java.util.List;

/**
 * 与一个对端的消息块: the cached blocks and the row id of their ChatBlock.
 */
public class ChatMsgBlockEntity {
    public int peer_id;
    public long db_id;
    public List<MessageBlock> mBlocks;

    public void release() {
        peer_id = 0;
        db_id = 0;
        mBlocks = null;
    }
}
