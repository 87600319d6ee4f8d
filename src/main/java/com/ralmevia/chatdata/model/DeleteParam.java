package com.ralmevia.chatdata.model;

import com.ralmevia.chatdata.entity.ChatContact;

/**
 * 失败消息重发参数: the failed message (peerId, msgId, seqId) is removed and sent again with
 * timestamp as its new seq id.
 */
public class DeleteParam {
    public int peerId;
    public long msgId;
    public long seqId;
    public long timestamp;          // 重发时的新序号
    public String name;             // 对端用户(json)
    public ChatContact contact;
}
