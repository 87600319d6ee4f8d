/*
 * Carries a room-control result code, content and type string. Code 0 means success, and type is
 * matched case-sensitively against "lock" or "clear", so a null type matches neither.
 */
package com.quavatro.cyvozo.business.audio.event;

public class RoomControlEvent {
    public final int code;
    public final String type;
    public final String content;

    /**
     * The arguments run code, content, type, which is not the order of the fields.
     */
    public RoomControlEvent(int code, String content, String type) {
        this.code = code;
        this.content = content;
        this.type = type;
    }

    public boolean isLock() {
        return "lock".equals(type);
    }

    public boolean isClear() {
        return "clear".equals(type);
    }

    public boolean isSuccess() {
        return code == 0;
    }
}
