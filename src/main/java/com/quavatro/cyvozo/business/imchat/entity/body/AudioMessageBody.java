package com.quavatro.cyvozo.business.imchat.entity.body;

/**
 * A voice message: its file and whether it was listened to (read 1).
 */
public class AudioMessageBody extends MessageBody {
    public AudioContent content;
    public int read;
}
