/*
 * Loads the current user's authentication info and hands it to an IAnchorCenterView. start sends a
 * request through AuthNameModel whose result arrives at the callback field, and the resulting
 * subscription is kept in a composite so that stop can cancel it. stop also drops the callback and
 * the view, and handleAuthInfo checks the view for null, so a late response cannot touch a
 * released screen. The callback field is set at construction, before the constructor body runs, so
 * it already exists when start first passes it on.
 */
package com.quavatro.cyvozo.business.user.anchorcenter.ui.presenter;

import com.quavatro.cyvozo.business.room.model.live.AuthNameModel;
import com.quavatro.cyvozo.business.user.account.entity.AuthInfoModel;
import com.quavatro.cyvozo.business.user.anchorcenter.ui.view.IAnchorCenterView;
import com.quavatro.cyvozo.business.room.roompk.presenter.BasePresenter;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BaseHttpResponse;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class AnchorCenterPresenter extends BasePresenter {
    /**
     * Collects one subscription per load, so one unsubscribe in stop cancels every request still
     * in flight.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();
    IAnchorCenterView view;
    public AnchorCenterPresenter(IAnchorCenterView view) {
        this.view = view;
    }

    public void start() {
        loadAuthInfo();
    }
    public void stop() {
        // Order here: cancel the requests first, then clear the references the callback reads.
        subscriptions.unsubscribe();
        callback = null;
        view = null;
    }

    /**
     * 获取认证信息
     */
    public void loadAuthInfo() {
        // The callback is passed into the request itself, so it is the only path by which results
        // reach the view.
        Subscription subscription = AuthNameModel.fetchAuthInfo(callback).subscribe(new DefaultSubscriber("AnchorCenterPresenter getAuthInfo()"));
        subscriptions.add(subscription);
    }

    /**
     * 获取认证信息回调
     */
    private HttpCallback callback = new HttpCallback() {
        @Override
        public void onSuccess(BaseHttpResponse baseResponse) {
            // The cast is unchecked; a response that is not an ObjectResponse throws
            // ClassCastException here, while a different payload type only fails later, where
            // getData is used.
            handleAuthInfo((ObjectResponse<AuthInfoModel>) baseResponse);
        }

        public void handleAuthInfo(ObjectResponse<AuthInfoModel> response) {
            // A null response, null data, or a view already cleared by stop leaves the screen
            // unchanged.
            if (response != null && response.getData() != null) {
                if (view != null) {
                    view.setCertificationState(response.getData());
                }
            }
        }

        // A failed request leaves the real-name row in whatever state it showed before.
        @Override
        public void onFail(int code, String message) {
        }
    };
}
