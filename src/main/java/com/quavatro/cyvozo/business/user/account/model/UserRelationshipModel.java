/*
 * Adapts getRelationshipList for UserRelationshipContract. It moves downstream work onto the
 * computation scheduler and unwraps the response into the bare UserRelationshipEntity.
 */
package com.quavatro.cyvozo.business.user.account.model;

import com.quavatro.cyvozo.business.user.account.UserRelationshipContract;
import com.quavatro.cyvozo.business.user.account.entity.notify.UserRelationshipEntity;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import rx.Observable;

public class UserRelationshipModel implements UserRelationshipContract.Model {

    @Override
    public Observable<UserRelationshipEntity> reqFirstPage(int uid, String type, int start, int count, int id) {
        Observable<BeanResponse<UserRelationshipEntity>> observable = UserNotifyModelImpl
                .getRelationshipList(uid, type, start, count, id).observeOn(rx.schedulers.Schedulers.computation());

        Observable<UserRelationshipEntity>setData = observable
                .map(inkeDefault -> {
                    // The entity is returned only for a non-null, successful response with data;
                    // every other case maps to null. RxJava 1 lets map emit null, so subscribers
                    // receive it as an ordinary value.
                    if (inkeDefault != null && inkeDefault.isSuccess() && inkeDefault.getData() != null) {
                        return inkeDefault.getData();
                    }
                    return null;
                });
        return setData;
    }
}
