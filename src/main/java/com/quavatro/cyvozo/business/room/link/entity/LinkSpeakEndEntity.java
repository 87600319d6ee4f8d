/*
 * Data model for speak-game end results: the viewed count and the word-guess counts of the user
 * and the creator.
 */
package com.quavatro.cyvozo.business.room.link.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class LinkSpeakEndEntity extends BaseModel implements ProguardKeep {
    public int viewd_num;
    public int user_guess_word_cnt;
    public int creator_guess_word_cnt;
}
