/*
 * Shared link-mic codes: who closed a link, end states, a busy error, the event-name variant that
 * LinkEventMatcher stores through setLinkType, and a speak-start event name.
 */
package com.quavatro.cyvozo.business.room.link;

public class LinkConstants {

    public static int SOURCE_SELF = 0; // 0表示自己主动关闭连麦
    public static int SOURCE_OTHER = 1;// 1表示对方主动关闭连麦

    public static int STATE_ENDED = 3;
    public static int STATE_CANCELLED = 4;

    public static int ERROR_CODE_BUSY = 601;

    public static int ACTION_LEGACY = 0;
    public static int ACTION_CURRENT = 1;

    public static String SPEAK_STARTED_EVENT = "link_speak_started";


}
