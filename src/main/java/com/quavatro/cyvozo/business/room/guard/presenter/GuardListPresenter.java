/*
 * Loads the first page of a creator's guard list and forwards it to the list view. A new load
 * cancels the previous request and start() cancels it outright. The view is held through a
 * SoftReference and ignored once cleared, and each failure becomes showError with a default text
 * for error code -1 or a thrown error.
 */
package com.quavatro.cyvozo.business.room.guard.presenter;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContextUtils;
import com.quavatro.cyvozo.business.room.guard.GuardUserListContract;
import com.quavatro.cyvozo.business.room.guard.entity.GuardUserListServerEntity;
import com.quavatro.cyvozo.business.room.guard.remote.GuardListRemoteRepository;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.lang.ref.SoftReference;

import rx.Subscription;
import rx.functions.Action1;

/**
 * 守护列表的Presenter
 */
public class GuardListPresenter implements GuardUserListContract.GuardUserListPresenter {
    /**持有守护列表界面 */
    private SoftReference<GuardUserListContract.GuardUserListView> viewRef;
    /**实现守护列表的repository */
    private GuardUserListContract.GuardUserListApi repository;

    private Subscription userListSubscription;

    public GuardListPresenter(GuardUserListContract.GuardUserListView view) {
        // The soft reference lets the view go away without the presenter keeping it; callbacks
        // then return early.
        viewRef = new SoftReference<>(view);
        repository = new GuardListRemoteRepository();
    }


    @Override
    public void loadPage(int creatorId) {
        // Only the newest load may reach the view, so any earlier request is cancelled.
        if (userListSubscription != null && !userListSubscription.isUnsubscribed()) {
            userListSubscription.unsubscribe();
        }

        // The cursor is always 0, so only the first page is requested.
        userListSubscription = repository.fetchUserList(creatorId, 0).subscribe(new Action1<ObjectResponse<GuardUserListServerEntity>>() {
            @Override
            public void call(ObjectResponse<GuardUserListServerEntity> response) {
                if (viewRef == null || viewRef.get() == null) {
                    return;
                }

                GuardUserListContract.GuardUserListView view = viewRef.get();
                if (response.isSuccess()) {

                    GuardUserListServerEntity entity = response.getResultEntity();
                    // A success with no entity passes null to showUserList.
                    view.showUserList(entity == null ? null : entity.data);
                } else {
                    String message = response.getErrorMessage();
                    // Error code -1 replaces the server message with the default list-load failure
                    // text.
                    if (response.getErrorCode() == -1) {
                        // 错误码为-1时使用默认提示
                        message = AppContextUtils.getString(R.string.req_guard_user_list_fail);
                    }

                    view.showError(message);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if (viewRef == null || viewRef.get() == null) {
                    return;
                }

                // Any thrown error shows the fixed failure text instead of the throwable's
                // message.
                viewRef.get().showError(AppContextUtils.getString(R.string.req_guard_user_list_fail));
            }
        });
    }

    @Override
    public void start() {
        // Cancels the pending list request so no callback reaches the view afterwards.
        if (userListSubscription != null && !userListSubscription.isUnsubscribed()) {
            userListSubscription.unsubscribe();
        }
    }
}
