/*
 * Fetches the host's push status over HTTP and delivers valid responses to a DebugRateView. The
 * request Observable is filtered to successful responses with non-null data and switched to the
 * Android main thread. Each remaining response is handed to the view if it is still reachable. The
 * view is held through a WeakReference, so a pending request does not keep it strongly referenced.
 */
package com.quavatro.cyvozo.business.room.debuglive.presenter;

import com.quavatro.cyvozo.business.room.debuglive.LiveDebugNetManager;
import com.quavatro.cyvozo.business.room.debuglive.model.LiveStreamPushStatusModel;
import com.quavatro.cyvozo.business.room.debuglive.widget.DebugRateView;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.lang.ref.WeakReference;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class DebugRatePresenter {
    private static final String TAG = "a";
    private WeakReference<DebugRateView> viewRef;

    public DebugRatePresenter(DebugRateView view) {
        this.viewRef = new WeakReference<>(view);
    }

    public void fetchPushStatus(String hostId, String liveId) {
        // No callback is passed, so results arrive only through the Observable chain built here.
        LiveDebugNetManager.getLiveStreamPushStatus(hostId, liveId, null)
                .filter(new Func1<ObjectResponse<LiveStreamPushStatusModel>, Boolean>() {
                    @Override
                    public Boolean call(ObjectResponse<LiveStreamPushStatusModel> responseBase) {
                        return isValidResponse(responseBase);
                    }

                    public Boolean isValidResponse(ObjectResponse<LiveStreamPushStatusModel> responseBase) {
                        // A null response, a failed one or one with null data is dropped here, so
                        // onPushStatus can call getData() without another check.
                        return (responseBase != null && responseBase.success && responseBase.getData() != null);
                    }
                }).observeOn(AndroidSchedulers.mainThread()).
                doOnNext(new Action1<ObjectResponse<LiveStreamPushStatusModel>>() {
                    @Override
                    public void call(ObjectResponse<LiveStreamPushStatusModel> liveStreamPushStatusModel) {
                        onPushStatus(liveStreamPushStatusModel);
                    }

                    public void onPushStatus(ObjectResponse<LiveStreamPushStatusModel> liveStreamPushStatusModel) {
                        // A cleared reference means the view was collected, and the update is
                        // skipped without notice.
                        if (viewRef != null && viewRef.get() != null) {
                            viewRef.get().updatePushStatus(liveStreamPushStatusModel.getData());
                        }
                    }
                })
                .subscribe(new DefaultSubscriber<ObjectResponse<LiveStreamPushStatusModel>>("DebugRatePresenter getStreamPushStatus()"));
    }
}
