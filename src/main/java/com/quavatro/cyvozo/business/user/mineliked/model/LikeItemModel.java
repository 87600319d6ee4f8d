/*
 * A liked item held as its content text and a content_type code, read and written only through the
 * getters and setters.
 */
package com.quavatro.cyvozo.business.user.mineliked.model;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * A thing the user likes; content_type 1 is one the user typed.
 */
public class LikeItemModel extends BaseModel {
    private String content;
    private int content_type;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getContent_type() {
        return content_type;
    }

    public void setContent_type(int content_type) {
        this.content_type = content_type;
    }
}
