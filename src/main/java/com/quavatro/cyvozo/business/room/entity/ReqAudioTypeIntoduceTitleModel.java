/*
 * Model for the audio type selection screen: a list of announcement items, each with title,
 * content and type strings.
 */
package com.quavatro.cyvozo.business.room.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.ArrayList;

/**
 * 音频类型选择界面model
 */
public class ReqAudioTypeIntoduceTitleModel extends BaseModel implements ProguardKeep{
    public static class Item{
        public String  title;
        public String  content;
        public String  type;
    }
    /**
     * Starts as an empty list so readers can iterate before any data arrives.
     */
    public ArrayList<Item> announce = new ArrayList<Item>();
}
