package com.quavatro.cyvozo.business.user.account;

import com.quavatro.cyvozo.business.user.account.entity.notify.UserRelationshipEntity;

import rx.Observable;

/**
 * The pages of a user's relations (follows, fans): the view, its presenter and their source.
 */
public final class UserRelationshipContract {

    private UserRelationshipContract() {
    }

    public interface UserRelationshipCallback {

        /** The first page; null when it could not be loaded. */
        void setData(UserRelationshipEntity users);

        /** A further page; null when it could not be loaded. */
        void appendData(UserRelationshipEntity users);

        void onFollowClick(UserRelationshipEntity.User item, int position);
    }

    public interface Presenter {

        void loadFirstPage(int uid, String type, int start, int count, int id);

        void loadMorePage(int uid, String type, int start, int count, int id);
    }

    public interface Model {

        Observable<UserRelationshipEntity> reqFirstPage(int uid, String type, int start, int count, int id);
    }
}
