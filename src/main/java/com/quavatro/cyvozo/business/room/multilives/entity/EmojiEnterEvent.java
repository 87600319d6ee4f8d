package com.quavatro.cyvozo.business.room.multilives.entity;

/**
 * Posted on the event bus when a guest joins (show 1) or leaves (show 0) a multi-live seat, so
 * the room's emoji entry can be shown or hidden.
 */
public class EmojiEnterEvent {
    public int show;
}
