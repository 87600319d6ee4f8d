package com.quavatro.cyvozo.mechanism.servicecenter.user;

public interface UserService {
    /**
     * Reports a follow-status lookup: its start, its failure, or whether the user is followed.
     */
    interface FollowStatusCallback {
        void onFail();

        void onStart();

        void onFollowStatus(boolean followed);
    }

    /**
     * onError gets an int error code with the request tag.
     */
    interface UserRelationCallback {
        void onError(int error, String requestTAG);

        void onRelationLoaded(UserRelationModel userRelationModel);
    }
}
