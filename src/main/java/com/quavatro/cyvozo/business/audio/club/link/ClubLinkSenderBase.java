package com.quavatro.cyvozo.business.audio.club.link;

/**
 * The club's mic requests as the room's presenters make them (apply, seat, move, leave, mute,
 * answers and keep-alives). ClubLinkSender puts each on the long connection as its club event.
 */
public abstract class ClubLinkSenderBase {

    /**
     * 申请上麦 (tp "ask") or 取消申请 (tp "cancel") for a slot; -1 asks for any slot.
     */
    public abstract void sendLinkApply(long version, String type, String liveid, int slot);

    /**
     * Takes uid onto a slot (the creator onto slot 1, a manager seating a user).
     */
    public abstract void sendApply(int uid, int slot, long version);

    /**
     * 同意邀请 of the applying user uid.
     */
    public abstract void sendInvite(long version, String liveid, int id, int uid);

    /**
     * Asks to sit uid on slt; state 1 when the slot is free, 0 when it is taken.
     */
    public abstract void changeSeat(long version, int uid, int slt, int state);

    /**
     * Moves the current user to another slot.
     */
    public abstract void sendSelfSlot(long version, int slot);

    /**
     * Moves uid to another slot.
     */
    public abstract void sendUserSlot(int uid, long version, int slot);

    /**
     * 下麦: leaves (or clears) a slot.
     */
    public abstract void quitMic(long version, int slot);

    /**
     * A manager's mute of uid in the room (type 1 by a manager, 0 for oneself).
     */
    public abstract void sendMute(String liveid, int uid, int mute, int type);

    /**
     * 静音状态通知 of the current user (from "self" or "owner").
     */
    public abstract void sendMute(int mute, String from, int type);

    /**
     * Answers an invitation to a mic.
     */
    public abstract void replyMkAgree(String ans, long version, int slt);

    /**
     * Answers being held onto a mic.
     */
    public abstract void sendAgree(long version, String ans, int slt);

    /**
     * Keeps the current user's slot alive while it sends.
     */
    public abstract void sendKeepAlive(String liveid, int slot);

    /**
     * Keeps a pending apply alive.
     */
    public abstract void sendAskKeepAlive(String liveid);

    /**
     * Reports the link version the user has applied.
     */
    public abstract void sendLinkVersion(long version);

    /**
     * Reports the current user's slot with the link version.
     */
    public abstract void sendLinkStatus(long version, int slot);
}
