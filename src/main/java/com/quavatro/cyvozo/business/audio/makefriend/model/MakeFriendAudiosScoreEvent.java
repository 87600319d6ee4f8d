package com.quavatro.cyvozo.business.audio.makefriend.model;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

import java.util.List;

/**
 * The "audios_score" message and the love value answer: the love values of the linked users.
 * pull == 1 asks the receiver to reload every score from the server instead.
 */
public class MakeFriendAudiosScoreEvent implements ProguardKeep {

    public String live_id;
    public int pull;
    public List<MakeFriendAudiosLoveValue> score_info;

    public List<MakeFriendAudiosLoveValue> getScore() {
        return score_info;
    }
}
