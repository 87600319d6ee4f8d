/*
 * Classifies incoming link socket event names. Most predicates accept a short legacy name and a
 * long current name, compared ignoring case. Six of them also record, through dispatchLinkEvent,
 * which variant arrived in LinkStateManager's link type, so checking a matching event has that
 * side effect. A null event matches nothing and records nothing.
 */
package com.quavatro.cyvozo.business.room.link;

public class LinkEventMatcher {

    public static boolean isGuessAsk(String event) {
        dispatchLinkEvent(event, "c.la", "c.guess_ask_link");
        return "c.la".equalsIgnoreCase(event)
                || "c.guess_ask_link".equalsIgnoreCase(event);
    }

    public static boolean isGuessBegin(String event) {
        dispatchLinkEvent(event, "c.bm", "c.guess_begin_link");
        return "c.bm".equalsIgnoreCase(event)
                || "c.guess_begin_link".equalsIgnoreCase(event);
    }

    public static boolean isGuessGrab(String event) {
        dispatchLinkEvent(event, "c.gm", "c.guess_grab_link");
        return "c.gm".equalsIgnoreCase(event)
                || "c.guess_grab_link".equalsIgnoreCase(event);
    }

    public static boolean isLinkSuccess(String event) {
        dispatchLinkEvent(event, "ls", "link_success");
        return "ls".equalsIgnoreCase(event)
                || "link_success".equalsIgnoreCase(event);
    }

    public static boolean isInviteLink(String event) {
        dispatchLinkEvent(event, "il", "invite_link");
        return "il".equalsIgnoreCase(event)
                || "invite_link".equalsIgnoreCase(event);
    }

    /**
     * isLinkReject, isLinkEnd and isLinkNumber match without recording the variant.
     */
    public static boolean isLinkReject(String event) {
        return "lr".equalsIgnoreCase(event)
                || "link_reject".equalsIgnoreCase(event);
    }

    public static boolean isLinkEnd(String event) {
        return "le".equalsIgnoreCase(event)
                || "link_end".equalsIgnoreCase(event);
    }

    public static boolean isLinkNumber(String event) {
        return "link_number".equalsIgnoreCase(event);
    }

    public static boolean isStartLink(String event) {
        dispatchLinkEvent(event, "ss", "start_link");
        return "ss".equalsIgnoreCase(event)
                || "start_link".equalsIgnoreCase(event);
    }

    // 记录收到的事件用的是新版还是旧版的名称
    private static void dispatchLinkEvent(String event, String legacyAction, String action) {
        // The current name is checked first, and an event matching neither name leaves the stored
        // type unchanged; for example, "C.LA" passed to isGuessAsk stores ACTION_LEGACY.
        if (action.equalsIgnoreCase(event)) {
            LinkStateManager.getInstance().setLinkType(LinkConstants.ACTION_CURRENT);
        } else if (legacyAction.equalsIgnoreCase(event)) {
            LinkStateManager.getInstance().setLinkType(LinkConstants.ACTION_LEGACY);
        }
    }

    public static boolean isLinkAskEvent(String event) {
        // Exact, case-sensitive match, as in isCommonLinkUsers; "c.lka" is the action that
        // LinkSocketSender.sendLinkAsk sends.
        return "c.lka".equals(event);
    }

    public static boolean isCommonLinkUsers(String event){
        return "common_link_users".equals(event);
    }
}
