/*
 * Holds the 16-bit command codes of the socket protocol as UInt16 constants, first under numbered
 * names and then under message names that alias them. Each cmdN holds the value N written in hex,
 * so cmd24 is 0x18 = 24 and LINK_REQUEST sends 24, whatever order the fields are declared in. The
 * aliases are the same objects as the numbered fields, so changing a cmdN value changes its alias
 * too.
 */
package com.quavatro.cyvozo.business.room.socketio.connection;

import com.quavatro.cyvozo.business.room.socketio.connection.core.primitives.UInt16;

public class SocketCmd {
    public static final UInt16 subscribeCmd = UInt16.of(0x2);

    public static final UInt16 unsubscribeCmd = UInt16.of(0x3);
    public static final UInt16 cmd4 = UInt16.of(0x4);
    public static final UInt16 cmd5 = UInt16.of(0x5);
    public static final UInt16 cmd6 = UInt16.of(0x6);
    public static final UInt16 cmd7 = UInt16.of(0x7);
    public static final UInt16 cmd8 = UInt16.of(0x8);

    /**
     * cmd24 and cmd22 are declared ahead of cmd9 but still keep cmdN = N: 0x18 is 24 and 0x16 is
     * 22.
     */
    public static final UInt16 cmd24 = UInt16.of(0x18);

    public static final UInt16 cmd22 = UInt16.of(0x16);

    public static final UInt16 cmd9 = UInt16.of(0x9);
    public static final UInt16 cmd10 = UInt16.of(0xa);
    public static final UInt16 cmd11 = UInt16.of(0xb);
    public static final UInt16 cmd12 = UInt16.of(0xc);
    public static final UInt16 cmd13 = UInt16.of(0xd);
    public static final UInt16 cmd14 = UInt16.of(0xe);
    public static final UInt16 cmd15 = UInt16.of(0xf);
    public static final UInt16 cmd16 = UInt16.of(0x10);
    public static final UInt16 cmd17 = UInt16.of(0x11);
    public static final UInt16 cmd18 = UInt16.of(0x12);
    public static final UInt16 cmd19 = UInt16.of(0x13);
    public static final UInt16 cmd20 = UInt16.of(0x14);
    public static final UInt16 cmd21 = UInt16.of(0x15);

    // Same value as cmd21
    public static final UInt16 cmd21b = UInt16.of(0x15);

    public static final UInt16 cmd23 = UInt16.of(0x17);
    public static final UInt16 cmd25 = UInt16.of(0x19);
    public static final UInt16 cmd26 = UInt16.of(0x1a);

    /**
     * The room's messages by name (RoomConnectionManager.send): each takes the next code after
     * subscribe/unsubscribe, in the order the room, link, club/audio and emoji-wall senders use them.
     */
    public static final UInt16 HEARTBEAT = cmd4;
    public static final UInt16 CHAT = cmd5;
    public static final UInt16 BROADCAST = cmd6;
    public static final UInt16 USER_ROOM_STATE = cmd7;
    public static final UInt16 KICK_USER = cmd8;
    public static final UInt16 REMOVE_USERS = cmd9;
    public static final UInt16 INVITE_USERS = cmd10;
    public static final UInt16 SHARE_LIVE = cmd11;
    public static final UInt16 LIKE = cmd12;
    public static final UInt16 FOLLOW = cmd13;
    public static final UInt16 UNFOLLOW = cmd14;
    public static final UInt16 CONTINUE_GIFT = cmd15;
    public static final UInt16 GIFT = cmd16;
    public static final UInt16 GIFT_BATCH = cmd17;
    public static final UInt16 LIVE_CHANGE = cmd18;
    public static final UInt16 GIFT_ACTION = cmd19;
    public static final UInt16 LINK_EVENT = cmd20;
    /**
     * LINK_CUT takes cmd21; the duplicate cmd21b carries the same 0x15 but no alias points to it.
     */
    public static final UInt16 LINK_CUT = cmd21;
    public static final UInt16 LINK_END = cmd22;
    public static final UInt16 LINK_ANSWER = cmd23;
    public static final UInt16 LINK_REQUEST = cmd24;
    public static final UInt16 LINK_COMMON = cmd25;
    public static final UInt16 LINK_MESSAGE = cmd26;
    /**
     * The last three codes have no numbered name and continue the run after cmd26 (0x1a): 0x1b is
     * 27, 0x1c is 28 and 0x1d is 29.
     */
    public static final UInt16 EVENT_MESSAGE = UInt16.of(0x1b);
    public static final UInt16 AUDIO_IMAGE = UInt16.of(0x1c);
    public static final UInt16 SEND_EMOJI = UInt16.of(0x1d);
}
