/*
 * Holds the view given to its constructor and a new FollowModel; it declares no methods besides
 * the constructor.
 */
package com.quavatro.cyvozo.business.user.follow.presenter;

import com.quavatro.cyvozo.business.user.follow.model.FollowModel;

public class FollowPresenter {
    private FollowContract.Model model;
    private FollowContract.View2 view;

    public FollowPresenter(FollowContract.View2 view){
        model = new FollowModel();
        this.view = view;
    }

}
