package com.quavatro.cyvozo.business.audio.lock.pojo;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * Answer to a room password check: correct is true when the password entered opens the room.
 */
public class JudgeRoomPsw extends BaseModel {

    @SerializedName("correct")
    public boolean correct;

    public boolean isCorrect() {
        return correct;
    }
}
