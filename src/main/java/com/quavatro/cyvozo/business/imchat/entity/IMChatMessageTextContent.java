/*
 * Public fields for a text message: its content, a list of highlight strings and a url.
 */
package com.quavatro.cyvozo.business.imchat.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

import java.util.List;

public class IMChatMessageTextContent implements ProguardKeep {
    public String content;
    public List<String> highlight;
    public String url;
}
