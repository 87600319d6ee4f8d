package com.quavatro.cyvozo.business.audio.lock.pojo;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * Answer to a child-mode password check: correct only when the request succeeded and the password
 * matched.
 */
public class JudgeChildPsw extends BaseModel {

    @SerializedName("correct")
    public boolean correct;

    public boolean isCorrect() {
        return isSuccess() && correct;
    }
}
