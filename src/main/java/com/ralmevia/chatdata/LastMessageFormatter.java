package com.ralmevia.chatdata;

import android.support.annotation.NonNull;

import com.ralmevia.chatdata.entity.IChatMessage;

/**
 * Turns a contact's last message into the text stored in the contact's last_msg.
 */
public interface LastMessageFormatter {
    String format(@NonNull IChatMessage lastMessage);
}
