/*
 * Wraps a list of MakeFriendAudiosLoveValue entries. getScoreList returns that same list
 * reference, which is null when the field was never set.
 */
package com.quavatro.cyvozo.business.audio.club.model;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.business.audio.makefriend.model.MakeFriendAudiosLoveValue;

import java.util.List;

public class ClubAudiosScoreModel implements ProguardKeep {
    public List<MakeFriendAudiosLoveValue> list;

    public List<MakeFriendAudiosLoveValue> getScoreList() {
        return list;
    }
}
