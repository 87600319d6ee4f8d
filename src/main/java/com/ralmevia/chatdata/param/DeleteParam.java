package com.ralmevia.chatdata.param;

import com.ralmevia.chatdata.entity.ChatContact;

/**
 * 失败消息重发参数: the failed message (peerId, msgId, seqId) is removed and sent again with
 * sendSeqId.
 */
public class DeleteParam {
    public int peerId;
    public long msgId;
    public long seqId;
    public long sendSeqId;          // 重发时的新序号
    public String contactUser;      // 对端用户(json)
    public ChatContact contact;
}
