/*
 * Models a response whose data says whether the user is in a live room: isInRoom is true only when
 * status equals 1 and live_info has a non-null creator.
 */
package com.quavatro.cyvozo.user.room.model.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

import java.io.Serializable;

public class UserRelationRoomModel extends BaseModel {

    public UserRelationRoomData data;

    public static class UserRelationRoomData implements Serializable{
        private static final long serialVersionUID = 3046424776884278947L;
        public int status;
        public LiveModel live_info;

        public boolean isInRoom() {
            boolean creatorInfo = live_info != null && live_info.creator != null;
            return this.status == 1 && creatorInfo;
        }
    }
}
