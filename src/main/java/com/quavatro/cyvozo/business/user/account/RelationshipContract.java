/*
 * Declares the view, paging API and follow actions for a relationship list. The API emits a
 * relationship entity for a user, type, values and page, and the view receives it. Follow and
 * unfollow take the user, relation, page, row position and type value.
 */
package com.quavatro.cyvozo.business.user.account;

import com.quavatro.cyvozo.business.user.account.entity.notify.UserRelationshipEntity;

import rx.Observable;

public interface RelationshipContract {

    interface RelationshipView {
        void setData(UserRelationshipEntity data);

        void onDataLoaded(UserRelationshipEntity data);
    }

    interface RelationshipPageApi {
        Observable<UserRelationshipEntity> reqFirstPage(int uid, String type, int uidValue, int relationValue, int page);
    }

    interface RelationshipActions {
        void follow(int uid, String relation, int page, int pos, int typeValue);

        void unfollow(int uid, String relation, int page, int pos, int typeValue);
    }
}
