/*
 * Holds one chat message's stored fields, its parsed body and the receiving user's profile as a
 * mutable record with public fields. Identity rests only on messageId: equals and hashCode ignore
 * every other field, so two instances with the same messageId count as one entry in hash-based
 * collections.
 */
package com.quavatro.cyvozo.business.imchat.entity;

import com.quavatro.cyvozo.business.imchat.entity.body.MessageBody;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

public class MessageInfo {

    public boolean isFirst;
    public int id;
    public long createTime;
    public long messageId;
    public int peerId;
    public int peerType;
    public int messageType;
    public int sendState;
    public int readState;
    public int isSend;
    public int retryCount;
    public String message;
    public MessageBody messageBody;
    public UserModel receiveUserInfo;
    
    /**
     * Starts receiveUserInfo as an empty UserModel rather than null, so it stays non-null until
     * reassigned; isFirst and retryCount are set to their defaults explicitly.
     */
    public MessageInfo() {
        this.isFirst = false;
        this.receiveUserInfo = new UserModel();
        this.retryCount = 0;
    }

    @Override
    public String toString() {
        return "MessageInfo [id=" + this.id + ", createtime=" + this.createTime + ", messageId="
                + this.messageId + ", peerId=" + this.peerId + ", peerType=" + this.peerType
                + ", messageType=" + this.messageType + ", sendState=" + this.sendState
                + ", isSend=" + this.isSend + ", isFirst=" + this.isFirst + ", receiveUserInfo="
                + this.receiveUserInfo + ", message=" + this.message + ", _messageBody=" + this.messageBody + "]";
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof MessageInfo)) {
            return false;
        }
        MessageInfo other = (MessageInfo)object;
        if (this.messageId != other.messageId) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit messageId into an int by XORing its high and low halves, consistent
        // with equals; e.g. messageId 0x100000002 gives 0x100000002 ^ 0x1 = 0x100000003, cast to
        // int 3.
        return (int)(this.messageId ^ this.messageId >>> 32);
    }

}
