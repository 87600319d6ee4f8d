/*
 * The fields a chat list row reads from a message: ids, sender and receiver, time, author, text,
 * sequence id, status, error and tips text.
 */
package com.quavatro.cyvozo.business.imchat.ui.commons.message;

import java.util.Date;

public interface ChatMessage2{
    String getMsgUiId();
    String getReceive_user_id();
    String getSend_user_id();
    Date getMsgUiCreatedAt();
    ChatUser2 getMsgUiUser();
    String getMsgUiText();
    long getMsgUiSeqId();
    int getMsgUiStatus();
    String getMsgUiErrorMsg();
    String getTipsMsg();
    Long getLocalIdId();
    boolean isEquals(ChatMessage2 other);
}
