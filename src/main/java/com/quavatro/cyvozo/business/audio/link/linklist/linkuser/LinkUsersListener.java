/*
 * Callback set through which link-user logic reports toasts, empty and finished states, the
 * current link list, slot and self mute changes, per-user volume, and loaded love values to its
 * receiver.
 */
package com.quavatro.cyvozo.business.audio.link.linklist.linkuser;

import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo;
import com.quavatro.cyvozo.business.audio.makefriend.model.MakeFriendAudiosLoveValue;

import java.util.List;

public interface LinkUsersListener {
    void showToast(String toast);
    void showMuteByAnchorToast(int position);
    void onEmpty();
    void setLinkInfos(List<AudioLinkInfo> linkInfos);
    void onFinished();
    void onMuteChanged(int slotNum, int mutestate);
    void onVolumeChanged(AudioLinkInfo linkInfo,int volume);
    void onSelfMuteChanged(int mute);
    void onLoveValuesLoaded(List<MakeFriendAudiosLoveValue> loveValues);
}
