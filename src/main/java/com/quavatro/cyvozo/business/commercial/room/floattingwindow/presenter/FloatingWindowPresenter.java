/*
 * Fetches floating window data for a live room from the API model and passes it to the view only
 * when it differs from the data delivered last. The request is kept as a Subscription so that
 * onPause can cancel it. Pause, stop and release all cancel the view's timers, and resume asks the
 * view to refresh.
 */
package com.quavatro.cyvozo.business.commercial.room.floattingwindow.presenter;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.business.commercial.room.floattingwindow.model.FloatingWindowResultModel;
import com.quavatro.cyvozo.business.commercial.room.floattingwindow.view.FloatingWindowContract;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Subscriber;
import rx.Subscription;

public class FloatingWindowPresenter extends FloatingWindowContract.FloatingWindowPresenter<FloatingWindowContract.FloatingWindowView> {
    private FloatingWindowContract.FloatingWindowView view;
    private FloatingWindowContract.FloatingWindowApi model;
    private Subscription subscription;
    /**
     * Starts as an empty model so the first comparison in handleResponse has an object to call
     * equals on; only results unequal to it reach the view.
     */
    private FloatingWindowResultModel windowResult = new FloatingWindowResultModel();

    public FloatingWindowPresenter(FloatingWindowContract.FloatingWindowView view, FloatingWindowContract.FloatingWindowApi model) {
        this.attachView(view);
        this.view = view;
        this.model = model;
    }

    @Override
    public void loadData(LiveModel liveModel, UserModel userModel, int uid, int from) {
        // Without both models there is nothing to request, and any earlier subscription is left
        // untouched.
        if (liveModel == null || userModel == null) {
            return;
        }

        // Sends live id, creator id, gender, level, rank_veri and from; the new subscription
        // replaces the stored reference.
        subscription = model.loadFloatingWindows(liveModel.id,
                liveModel.creator.id,
                userModel.gender,
                userModel.level,
                userModel.rank_veri,
                from)
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only logged, so the view keeps showing its last data.
                        ThrowableExtension.printStackTrace(e);
                    }

                    @Override
                    public void onNext(Object object) {
                        handleResponse((ObjectResponse) object);
                    }

                    public void handleResponse(ObjectResponse<FloatingWindowResultModel> rsp) {
                        // Example: a failed response, a null body, or data equal to windowResult
                        // by its equals all leave the view untouched.
                        if (rsp.success && rsp.getData() != null && !windowResult.equals(rsp.getData())) {
                            windowResult = rsp.getData();
                            view.onDataLoaded(windowResult);
                        }
                    }
                });
    }



    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {
        view.refreshData();
    }

    @Override
    public void releaseView() {
        // Releasing, like stopping, cancels the view's timers but leaves the request running; only
        // onPause unsubscribes.
        view.cancelTimers();
    }

    @Override
    public void onStop() {
        view.cancelTimers();
    }


    @Override
    public void onPause() {
        // Stopping timers and cancelling the request keeps a late response from reaching a paused
        // view; nulling the field skips a second unsubscribe on the next pause.
        view.cancelTimers();
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    @Override
    public void onDetach() {

    }

}
