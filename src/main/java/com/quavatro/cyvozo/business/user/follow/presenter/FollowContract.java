/*
 * Declares two empty interfaces, View2 and Model, used by FollowPresenter.
 */
package com.quavatro.cyvozo.business.user.follow.presenter;

public interface FollowContract {
    interface View2 {

    }

    interface Model {

    }
}
