/*
 * Data model for a word change in a speak game: the game id, the next word and the running
 * right-answer count.
 */
package com.quavatro.cyvozo.business.room.link.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class SpeakChangeWordEntity extends BaseModel implements ProguardKeep {
    public String game_id;
    public LinkSpeakWordEntity next_word;
    //对了为true，错了为false
    public boolean isGuessRight = false;
    public int right_num;
}
