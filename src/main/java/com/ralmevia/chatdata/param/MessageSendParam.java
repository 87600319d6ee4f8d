package com.ralmevia.chatdata.param;

import com.ralmevia.chatdata.entity.ChatContact;

/**
 * 发送消息参数
 */
public class MessageSendParam {
    public int peerId;              // 对端用户id
    public long seqId;              // 本地发送序号
    public int type;                // 消息类型
    public String content;          // 消息内容(json)
    public String contactUser;      // 对端用户(json), stored in the contact
    public ChatContact contact;     // 已有的联系人, may be null
}
