/*
 * Maps a seat's UserModel to its nick for MicAdapter$MicHolder$2.handleActionClick, which supplies
 * a fallback through orElse when the seat has no user. owner is not used.
 */
package com.quavatro.cyvozo.business.audio.club.manage.ui;

import com.quavatro.cyvozo.common.plugin.model.UserModel;

import rx.functions.Func1;

class MicAdapter$MicHolder$2$2 implements Func1 {

    final MicAdapter$MicHolder$2 owner;

    MicAdapter$MicHolder$2$2(MicAdapter$MicHolder$2 owner) {
        this.owner = owner;
    }

    @Override
    public Object call(Object object) {
        return this.nickOf((UserModel) object);
    }

    public String nickOf(UserModel userModel) {
        return userModel.nick;
    }
}
