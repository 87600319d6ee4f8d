/*
 * Fetches floating-window data through the request API, using the room and publisher ids and the
 * viewer's gender, level and rank_veri. A successful, non-empty result goes to the view only if it
 * is meant for this caller. Failures and completion are ignored, and the lifecycle callbacks hold
 * no logic.
 */
package com.quavatro.cyvozo.business.commercial.room.floattingwindow.presenter;

import com.quavatro.cyvozo.business.commercial.room.floattingwindow.model.FloatingWindowResultModel;
import com.quavatro.cyvozo.business.commercial.room.floattingwindow.view.FloatingWindowModelContract;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Subscriber;

/**
 * Each loadData call starts a new fetch. Nothing is cached or cancelled.
 */
public class FloatingWindowDataPresenter implements FloatingWindowModelContract.FloatingWindowModelPresenter {

    private FloatingWindowModelContract.FloatingWindowModelView view;
    private FloatingWindowModelContract.FloatingWindowRequestApi model;

    public FloatingWindowDataPresenter(FloatingWindowModelContract.FloatingWindowModelView view, FloatingWindowModelContract.FloatingWindowRequestApi model) {
        this.view = view;
        this.model = model;
    }

    @Override
    public void loadData(LiveModel liveModel, UserModel userModel, final int uid, int from) {
        // liveModel, liveModel.creator and userModel are dereferenced without checks, so any of
        // them being null throws before a request is made.
        model.requestFloatingWindow(liveModel.id,
                liveModel.creator.id,
                userModel.gender,
                userModel.level,
                userModel.rank_veri,
                from)
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    // Empty on purpose or not, a failed request leaves the view unchanged and
                    // reports nothing.
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Object object) {
                        // The subscriber is raw, so each emission is cast here and its data is
                        // assumed to be a FloatingWindowResultModel.
                        handleResponse((ObjectResponse) object);
                    }

                    public void handleResponse(ObjectResponse<FloatingWindowResultModel> rsp) {
                        if (rsp.success && rsp.getData() != null) {
                            // This local model shadows the request API field of the same name for
                            // the rest of the block.
                            FloatingWindowResultModel model = rsp.getData();
                            // A result with uid 0 is shown to everyone. Any other result is shown
                            // only to the matching uid, so caller 42 sees results for 42 or 0.
                            if (uid == model.uid || model.uid == 0) {
                                view.onResultReceived(model);
                            }
                        }
                    }

                });
    }

    /**
     * Lifecycle callbacks are empty; the presenter keeps no subscription or state to start or
     * release.
     */
    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDetach() {

    }
}
