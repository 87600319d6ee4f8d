/*
 * Plain row holder for CHAT_BLOCK, filled by ChatBlockDao from cursors and bound into its
 * statements. The no-argument constructor leaves id null and peer_id 0.
 */
package com.ralmevia.chatdata.entity;

/**
 * 一个会话的消息块, blocks_content holds the JSON list of MessageBlock.
 */
public class ChatBlock {

    /**
     * Null until the row is inserted, when ChatBlockDao writes back the generated row id.
     */
    protected Long id;
    protected int peer_id;
    protected String blocks_content;

    public ChatBlock(Long id, int peer_id, String blocks_content) {
        this.id = id;
        this.peer_id = peer_id;
        this.blocks_content = blocks_content;
    }

    public ChatBlock() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getPeer_id() {
        return peer_id;
    }

    public void setPeer_id(int peer_id) {
        this.peer_id = peer_id;
    }

    public String getBlocks_content() {
        return blocks_content;
    }

    public void setBlocks_content(String blocks_content) {
        this.blocks_content = blocks_content;
    }
}
