/*
 * Holds one contact's header data: the stored contact plus a name, avatar, kind, timestamp and
 * status.
 */
package com.ralmevia.chatdata.model;

import com.ralmevia.chatdata.entity.ChatContact;

/**
 * @class 描述 联系人头部
 */
public class ContactSnapshot {
    public int kind;
    public long timestamp;
    public ChatContact contact;
    public String name;
    public String avatar;
    public int status;
}
