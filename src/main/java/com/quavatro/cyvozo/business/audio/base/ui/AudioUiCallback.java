package com.quavatro.cyvozo.business.audio.base.ui;

import com.quavatro.cyvozo.business.audio.club.entity.LinkSeatModel;
import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo;
import com.quavatro.cyvozo.business.audio.makefriend.model.MakeFriendAudiosLoveValue;
import com.quavatro.cyvozo.business.user.account.event.UpdateTop3Rank;

import java.util.List;

/**
 * The room screen's side of the club session (AudioClubManager.setUiCallback). While none is set,
 * the session posts the same news on the EventBus instead.
 */
public interface AudioUiCallback {

    void onVoicePower(AudioLinkInfo linkInfo, int volume);

    void onLinkUsersChanged(List<AudioLinkInfo> linkUsers, List<LinkSeatModel> seats);

    void onLoveValuesUpdated(List<MakeFriendAudiosLoveValue> loveValues);

    void onTop3RankUpdated(UpdateTop3Rank rank);
}
