/*
 * Holds one page of chat messages with its start, end and last message ids and a hasMore flag.
 */
package com.ralmevia.chatdata.model;

import com.ralmevia.chatdata.entity.ChatMessage;

import java.util.List;

/**
 * @class 描述 分页模型
 */
public class MessagePage {
    public long startMsgId;
    public long endMsgId;
    public long lastMsgId;
    public boolean hasMore = false;
    public List<ChatMessage> messages;
}
