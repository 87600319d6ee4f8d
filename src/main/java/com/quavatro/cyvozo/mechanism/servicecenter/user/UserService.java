package com.quavatro.cyvozo.mechanism.servicecenter.user;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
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
     * Sends the given fields of the user's info (null ones are left as they are).
     */
    Observable<BeanResponse<BaseModel>> updateUserInfo(HttpCallback<BeanResponse<BaseModel>> callback, String nick,
                                                       Integer gender, String portrait, Integer verified,
                                                       String verifiedReason, String location, String description,
                                                       String birth);
}
