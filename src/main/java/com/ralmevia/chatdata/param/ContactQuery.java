/*
 * Query passed to loadNewMessages: peer id, contact and token.
 */
package com.ralmevia.chatdata.param;

import com.ralmevia.chatdata.entity.ChatContact;

public class ContactQuery {
    public int peerId;
    public ChatContact contact;
    public String token;
}
