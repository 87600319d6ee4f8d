package com.quavatro.cyvozo.req;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.List;

/**
 * The emojis that a room offers.
 */
public class EmojiListModel extends BaseModel {
    private static final long serialVersionUID = 1L;

    public List<EmojiResourceModel> data;
}
