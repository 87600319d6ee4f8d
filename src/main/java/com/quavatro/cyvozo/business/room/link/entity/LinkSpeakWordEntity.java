/*
 * A read-only entry holding an id, content and tip; with getters only, nothing in the class sets
 * them, so they keep Java defaults unless filled from outside.
 */
package com.quavatro.cyvozo.business.room.link.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;


public class LinkSpeakWordEntity implements ProguardKeep {
    private int id;
    private String content;
    private String tip;

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getTip() {
        return tip;
    }
}
