/*
 * Event carrying a list of MakeFriendAudiosLoveValue entries, held by reference in a final field.
 */
package com.quavatro.cyvozo.business.audio.club.event;

import com.quavatro.cyvozo.business.audio.makefriend.model.MakeFriendAudiosLoveValue;

import java.util.List;

public class MakeFriendLoveValueEvent {
    public final List<MakeFriendAudiosLoveValue> loveValues;

    public MakeFriendLoveValueEvent(List<MakeFriendAudiosLoveValue> list) {
        loveValues = list;
    }
}
