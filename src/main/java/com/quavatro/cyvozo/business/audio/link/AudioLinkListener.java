/*
 * Declares the callbacks an implementation receives for audio link events. There is one typed
 * handler per link, mic and mute message class, plus a plain text callback and an updated list of
 * link users with a version. The interface keeps no state and sets no order of calls; which
 * handlers fire, and when, is decided by whatever code dispatches to it.
 */
package com.quavatro.cyvozo.business.audio.link;

import com.quavatro.cyvozo.business.audio.link.msg.AudioConfirmMicMessage;
import com.quavatro.cyvozo.business.audio.link.msg.AudioCutMicMessage;
import com.quavatro.cyvozo.business.audio.link.msg.AudioEndMicChangeMessage;
import com.quavatro.cyvozo.business.audio.link.msg.AudioEndMicMessage;
import com.quavatro.cyvozo.business.audio.link.msg.AudioGrabMicMessage;
import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo;
import com.quavatro.cyvozo.business.audio.link.msg.AudioLinkKeepAliveMessage;
import com.quavatro.cyvozo.business.audio.link.msg.AudioLinkUsersMsg;
import com.quavatro.cyvozo.business.audio.link.msg.AudioStartMicChangeMessage;
import com.quavatro.cyvozo.business.audio.link.msg.AudioStartMicMessage;
import com.quavatro.cyvozo.business.room.link.msg.ClassInfoMessage;
import com.quavatro.cyvozo.business.room.link.msg.FriendRandRequestMessage;
import com.quavatro.cyvozo.business.room.link.msg.HostWaitLinkMicStatusResetMessage;
import com.quavatro.cyvozo.business.room.link.msg.InviteMicMessage;
import com.quavatro.cyvozo.business.room.link.msg.LinkApplyMessage;
import com.quavatro.cyvozo.business.room.link.msg.LinkApplyUserNumChangeMessage;
import com.quavatro.cyvozo.business.room.link.msg.LinkHostAutoConfirmMessage;
import com.quavatro.cyvozo.business.room.link.msg.MuteMessage;
import com.quavatro.cyvozo.business.room.link.msg.MuteResponseMessage;

import java.util.List;

public interface AudioLinkListener {
    void onText(String text);

    /**
     * onMuteChanged and onMute take the same MuteMessage type, so one message class can reach an
     * implementation through two separate callbacks.
     */
    void onMuteChanged(MuteMessage message);

    /**
     * Delivers the whole list of link users with a long version number, rather than a single
     * message object as the other handlers receive.
     */
    void onLinkUsersUpdated(List<AudioLinkInfo> linkInfos, long version);

    void onFriendRandRequest(FriendRandRequestMessage message);

    void onInviteMic(InviteMicMessage message);

    void onMute(MuteMessage message);

    void onMuteResponse(MuteResponseMessage message);

    void onLinkApply(LinkApplyMessage message);

    void onClassInfo(ClassInfoMessage message);

    void onLinkHostAutoConfirm(LinkHostAutoConfirmMessage message);

    void onLinkApplyUserNumChange(LinkApplyUserNumChangeMessage message);

    void onHostWaitLinkMicStatusReset(HostWaitLinkMicStatusResetMessage message);

    void onAudioConfirmMic(AudioConfirmMicMessage message);

    void onAudioEndMic(AudioEndMicMessage message);

    void onAudioEndMicChange(AudioEndMicChangeMessage message);

    void onAudioStartMic(AudioStartMicMessage message);

    void onAudioStartMicChange(AudioStartMicChangeMessage message);

    void onAudioGrabMic(AudioGrabMicMessage message);

    void onAudioCutMic(AudioCutMicMessage message);

    void onAudioLinkKeepAlive(AudioLinkKeepAliveMessage message);

    /**
     * Receives the raw users message, separate from the list and version passed to
     * onLinkUsersUpdated.
     */
    void onAudioLinkUsers(AudioLinkUsersMsg message);
}
