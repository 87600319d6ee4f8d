/*
 * History query handed to loadHistoryMessages' function: id range, limit, ordering and messages;
 * reverse defaults false.
 */
package com.ralmevia.chatdata.param;

import com.ralmevia.chatdata.entity.ChatMessage;

import java.util.List;

/**
 * 历史消息查询参数
 */

public class MessageQuery {
    public long minMsgId;           // 最小消息ID
    public long maxMsgId;           // 最大消息ID
    public long limit;              // 查询多少条数据
    public boolean reverse = false; // 是否倒序
    public List<ChatMessage> messages; // 消息列表
}
