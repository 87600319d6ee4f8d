package com.quavatro.cyvozo.mechanism.servicecenter.user;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import rx.Observable;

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

    /**
     * FollowStatusCallback under the name the room and video screens use; a screen that ignores
     * a failed request leaves onFail out.
     */
    interface FollowCallback extends FollowStatusCallback {
        @Override
        default void onFail() {
        }
    }

    /**
     * UserRelationCallback under the name the room screens use, its error as onRelationError.
     */
    interface RelationCallback extends UserRelationCallback {
        default void onRelationError(int error, String message) {
        }

        @Override
        default void onError(int error, String requestTAG) {
            onRelationError(error, requestTAG);
        }
    }

    /**
     * Sends the given fields of the user's info (null ones are left as they are).
     */
    Observable<BeanResponse<BaseModel>> updateUserInfo(HttpCallback<BeanResponse<BaseModel>> callback, String nick,
                                                       Integer gender, String portrait, Integer verified,
                                                       String verifiedReason, String location, String description,
                                                       String birth);

    /**
     * Follows userModel without the follow tip; listener hears the request's start and answer.
     */
    void followUserNoTip(UserModel userModel, FollowStatusCallback listener);

    void unfollowUser(UserModel userModel, FollowStatusCallback listener);

    /**
     * The relation of the current user with user uid.
     */
    void getUserRelation(UserRelationCallback callback, int uid);
}
