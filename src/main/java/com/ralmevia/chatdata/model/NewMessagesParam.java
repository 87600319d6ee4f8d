package com.ralmevia.chatdata.model;

import com.ralmevia.chatdata.entity.ChatContact;
import com.ralmevia.chatdata.entity.IChatMessage;

/**
 * 新消息拉取参数
 */
public class NewMessagesParam {
    public int peerId;
    public String contactUser;          // 对端用户(json)
    public ChatContact chatContact;     // 已有的联系人, may be null
    public IChatMessage extraMessage;   // 另加入消息块的消息, may be null
}
