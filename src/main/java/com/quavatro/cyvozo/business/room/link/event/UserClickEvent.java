/*
 * EventBus event posted when an applicant's portrait is tapped, carrying that user's model.
 */
package com.quavatro.cyvozo.business.room.link.event;

import com.quavatro.cyvozo.common.plugin.model.UserModel;

public class UserClickEvent {
    public UserModel user;

    public UserClickEvent(UserModel user) {
        this.user = user;
    }
}
