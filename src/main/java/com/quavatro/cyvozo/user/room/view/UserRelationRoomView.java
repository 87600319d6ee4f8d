/*
 * Receives the relation-room data from the presenter; that data may be null.
 */
package com.quavatro.cyvozo.user.room.view;

import com.quavatro.cyvozo.user.room.model.entity.UserRelationRoomModel;

public interface UserRelationRoomView {

    public void setRelationRoomView(UserRelationRoomModel.UserRelationRoomData data);
}
