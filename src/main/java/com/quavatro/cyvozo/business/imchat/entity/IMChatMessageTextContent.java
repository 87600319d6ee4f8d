package com.quavatro.cyvozo.business.imchat.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

/**
 * Text message body. IMChatContent.getText returns a shared empty one when absent.
 */
public class IMChatMessageTextContent implements ProguardKeep {
    public String content;
}
