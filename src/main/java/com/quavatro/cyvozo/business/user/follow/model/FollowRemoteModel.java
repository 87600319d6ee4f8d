/*
 * Bridges FollowRepository.searchFollowings to an HttpCallback. onStart fires synchronously before
 * the search starts. The result then arrives on the Android main thread as onResult with the list
 * and code 0, or with null and -1 on any error.
 */
package com.quavatro.cyvozo.business.user.follow.model;

import com.quavatro.cyvozo.business.user.entity.UserFollowingOrFanModel;
import com.quavatro.cyvozo.business.user.follow.model.manager.FollowRepository;
import com.quavatro.cyvozo.mechanism.http.HttpCallback;

import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class FollowRemoteModel implements FollowRemoteSource {
    @Override
    public void load(String keyword, int start, int length, HttpCallback listener) {
        listener.onStart();
        FollowRepository.getInstance().searchFollowings(keyword, start, length)
            .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<UserFollowingOrFanModel>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable throwable) {
                // Every error collapses into code -1 with no payload; the throwable is not passed
                // on.
                listener.onResult(null, -1);
            }

            @Override
            public void onNext(List<UserFollowingOrFanModel> models) {
                deliver(models);
            }

            // Code 0 is what SearchPresenter treats as success.
            public void deliver(List<UserFollowingOrFanModel> models) {
                listener.onResult(models, 0);
            }
        });
    }
}
