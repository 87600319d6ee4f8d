/*
 * Extends BaseModel with a StatusData payload read from the data key, holding comment-related
 * switches as ints.
 */
package com.quavatro.cyvozo.business.shortvideo.entity;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.io.Serializable;

public class ShortVideoStatusModel extends BaseModel {


    @SerializedName(value = "data")
    public StatusData data;


    /**
     * Static nested class, so it is created without an enclosing model.
     */
    public static class StatusData implements Serializable {
        public int unfollowing_comment_switch;
        public int comment_notify_switch;

    }


}
