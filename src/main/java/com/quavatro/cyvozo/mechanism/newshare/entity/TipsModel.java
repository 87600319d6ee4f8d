package com.quavatro.cyvozo.mechanism.newshare.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

/**
 * One share text template: its type (the share channel or place), title and content, and the id
 * the server tracks it by.
 */
public class TipsModel implements ProguardKeep {
    private String type;
    private String title;
    private String content;
    private String tip_id;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTip_id() {
        return tip_id;
    }
}
