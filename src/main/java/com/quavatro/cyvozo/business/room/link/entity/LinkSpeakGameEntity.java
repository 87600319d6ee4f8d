/*
 * Data model for a running speak game: the guessing and displaying user ids and their roles, the
 * game id, consume_time, the timeout, the game type, the current word and the right-answer count.
 */
package com.quavatro.cyvozo.business.room.link.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

public class LinkSpeakGameEntity extends BaseModel implements ProguardKeep {
    public int guess_uid;
    public int display_uid;
    public String game_id;
    public long consume_time;
    // 超时时间
    public long timeout;
    public int game_type;
    public LinkSpeakWordEntity word;
    public int right_number;
    public UserModel displayRole;
    public UserModel guessRole;
}
