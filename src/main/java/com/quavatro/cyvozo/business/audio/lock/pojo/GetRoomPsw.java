/*
 * Response model for the room-lock query, whose data field holds a JSON string rather than an
 * object. The string is parsed with Gson into GetRoomPswData on first use and cached; hasPsw is
 * true when the lock field equals "lock", and needPsw additionally needs need_pwd to equal "true".
 */
package com.quavatro.cyvozo.business.audio.lock.pojo;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.io.Serializable;

public class GetRoomPsw extends BaseModel {

    @SerializedName("data")
    public String data;

    /**
     * Parsed once and reused; a later change to data does not refresh it.
     */
    private GetRoomPswData obj = null;

    private GetRoomPswData fromObj() {

        if (obj == null) {
            Gson gson = new Gson();
            obj = gson.fromJson(data, GetRoomPswData.class);
        }

        return obj;
    }

    public boolean hasPsw() {
        return data != null && fromObj().isLock();
    }

    public boolean needPsw() {
        // A null data string makes both checks false without parsing anything.
        return data != null && fromObj().isLock() && fromObj().needPsw();
    }

    public static class GetRoomPswData implements Serializable {
        @SerializedName("lock")
        public String lock;

        @SerializedName("need_pwd")
        public String need_pwd;

        public boolean isLock() {
            return "lock".equals(lock);
        }

        public boolean needPsw() {
            return "true".equals(need_pwd);
        }
    }
}
