package com.quavatro.cyvozo.business.imchat.ui.commons.model;

import com.quavatro.cyvozo.business.imchat.entity.ChatUser;

import java.util.Date;
import java.util.List;

/**
 * What a chat bubble shows of a message.
 */
public interface ChatMessageUi {
    Long getLocalIdId();

    String getMsgUiId();

    String getMsgUiText();

    String getMsgUiTips();

    List<String> getMsgUiTipsHighlight();

    String getMsgUiErrorMsg();

    Date getMsgUiCreatedAt();

    ChatUser getMsgUiUser();

    long getMsgUiSeqId();

    int getMsgUiStatus();

    String getSenderUid();

    String getReceiverUid();

    boolean isEquals(ChatMessageUi other);
}
