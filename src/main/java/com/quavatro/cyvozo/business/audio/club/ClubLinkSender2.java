/*
 * Declares the outgoing club messages for seats, users, mute, link cutting, applications and room
 * events.
 */
package com.quavatro.cyvozo.business.audio.club;

public interface ClubLinkSender2 {
    void sendSeatStatus(int stat, int slot, long user_id);

    /**
     * Argument order differs from sendSeatStatus: here the user id comes before the slot.
     */
    void sendUserStatus(int stat, long user_id, int slot);

    void sendMuteChange(int mute, String option);

    void sendCutLink(long version, int slot);

    void sendAcceptApply(long version, String liveid, int id, int uid);

    void sendLinkRequest(long version, String comment, String live_id);

    void sendRoomEvent(String extra, int event, int status);
}
