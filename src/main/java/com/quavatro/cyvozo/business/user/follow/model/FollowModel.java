/*
 * Empty implementation of FollowContract.Model, created by FollowPresenter.
 */
package com.quavatro.cyvozo.business.user.follow.model;

import com.quavatro.cyvozo.business.user.follow.presenter.FollowContract;

public class FollowModel implements FollowContract.Model {
}
