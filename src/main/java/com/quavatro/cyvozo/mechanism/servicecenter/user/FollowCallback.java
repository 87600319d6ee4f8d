package com.quavatro.cyvozo.mechanism.servicecenter.user;

/**
 * Receives whether the user now follows the other one, after a follow or unfollow request.
 */
public interface FollowCallback {
    void onFollowStatus(boolean isFollow);

    default void onStart() {
    }
}
