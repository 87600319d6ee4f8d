/*
 * Listener interfaces for the audio club. ClubEventHandler takes room events, each with the
 * message or model that carries it. LinkInfoStateListener and LinkStateLoadedListener are driven
 * by AudioClubPresenter: the first gets the presenter's link list after each replacement, and the
 * second is called once a link-state fetch has been applied. SeatEventListener is asked whether a
 * seat is active and receives seat entities.
 */
package com.quavatro.cyvozo.business.audio.club;

import com.quavatro.cyvozo.business.audio.club.entity.LinkApplyMessage;
import com.quavatro.cyvozo.business.audio.club.model.ClubLinkMKAgreeModel;
import com.quavatro.cyvozo.business.audio.club.model.ClubPermissionModel;
import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo;
import com.quavatro.cyvozo.business.audio.link.msg.AudioLinkUsersMsg;
import com.quavatro.cyvozo.business.room.link.msg.MuteMessage;
import com.quavatro.cyvozo.business.room.link.msg.MuteResponseMessage;
import com.quavatro.cyvozo.business.room.link.msg.SioMessage;
import com.quavatro.cyvozo.business.audio.event.KeepAliveEvent;
import com.quavatro.cyvozo.business.audio.makefriend.model.MakeFriendAudiosLoveValue;
import com.quavatro.cyvozo.business.user.account.event.UpdateTop3Rank;

import java.util.List;

public interface AudioClubCallbacks {

    /**
     * Each method takes one kind of room event as its decoded message or model object, except
     * onForbidden, which takes nothing, and onLinkStateChanged, which takes only an int state.
     */
    public interface ClubEventHandler {
        void onForbidden();

        void onKeepAlive(KeepAliveEvent keepAliveEvent);

        void onLinkEntityUpdate(LinkApplyMessage linkApplyMessage);

        void onLinkStateChanged(int i);

        void onLinkUsersReceived(AudioLinkUsersMsg audioLinkUsersMsg);

        void onLinkUsersRemoved(AudioLinkUsersMsg audioLinkUsersMsg);

        void onLoveValuesUpdated(List<MakeFriendAudiosLoveValue> list);

        void onMkAgreeReceived(ClubLinkMKAgreeModel clubLinkMKAgreeModel);

        void onMkAgreeRemoved(ClubLinkMKAgreeModel clubLinkMKAgreeModel);

        void onMuteCancelled(MuteMessage muteMessage);

        void onMuteReceived(MuteMessage muteMessage);

        void onMuteResponseReceived(MuteResponseMessage muteResponseMessage);

        void onPermissionUpdated(ClubPermissionModel clubPermissionModel);

        void onSioMessageCleared(SioMessage sioMessage);

        void onSioMessageReceived(SioMessage sioMessage);

        void onSioMessageRemoved(SioMessage sioMessage);

        void onTop3RankUpdated(UpdateTop3Rank updateTop3Rank);
    }

    public interface LinkInfoStateListener {
        /**
         * Receives the presenter's own live list, never null, though it may be empty; it is
         * cleared and refilled on the next update.
         */
        void onLinkInfoChanged(List<AudioLinkInfo> list);
    }

    public interface LinkStateLoadedListener {
        /**
         * Called by loadLinkState only after the fetched link models and seats are stored; a
         * failed request never calls it.
         */
        void onLoaded();
    }

    public interface SeatEventListener {
        boolean isSeatActive();

        void onSeatEntity(LinkApplyMessage linkApplyMessage);
    }
}
