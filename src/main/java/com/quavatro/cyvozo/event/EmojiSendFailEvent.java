package com.quavatro.cyvozo.event;

/**
 * Sending an emoji to the room failed.
 */
public class EmojiSendFailEvent {
}
