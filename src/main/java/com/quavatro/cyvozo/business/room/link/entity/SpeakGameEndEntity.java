/*
 * Data model for the end of a speak game: show_user, the game id and prise_url.
 */
package com.quavatro.cyvozo.business.room.link.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class SpeakGameEndEntity extends BaseModel implements ProguardKeep {
    public int show_user;
    public String game_id;
    public String prise_url;
}
