/*
 * Fetches the follow page's data over the network and turns each response into a ResultCallback
 * call. Every loader builds an HttpCallback and hands it to a network helper (LiveNetManager,
 * LiveRecordCtrl or FeedCtrl) along with its request arguments. It then subscribes to the
 * Observable that helper returns, and the callback picks the result. For most loaders, a response
 * with data passes that data on with a code derived from its dm_error field, while missing data or
 * a failed request collapses to a null result. buildOperationParams is the one synchronous member,
 * mapping an operation popup entry to dialog layout settings, and no state is kept between calls.
 */
package com.quavatro.cyvozo.business.main.model;

import android.text.TextUtils;
import android.view.Gravity;

import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.main.entity.RecommandPosModel;
import com.quavatro.cyvozo.business.main.operationPop.entity.OperationDetailModel;
import com.quavatro.cyvozo.business.room.entity.live.FollowPickEntranceModel;
import com.quavatro.cyvozo.business.room.entity.live.HomePageResultModel;
import com.quavatro.cyvozo.business.room.entity.live.LiveRecordListModel;
import com.quavatro.cyvozo.business.room.model.live.LiveRecordCtrl;
import com.quavatro.cyvozo.business.room.model.live.manager.LiveNetManager;
import com.quavatro.cyvozo.business.shortvideo.model.FeedCtrl;
import com.quavatro.cyvozo.h5container.api.InKeH5DialogParams;
import com.quavatro.cyvozo.mechanism.http.ResultCallback;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.ResponseCodes;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;

/**
 * Every loader here except loadRecommendPos calls onStart synchronously before the request. Each
 * path then ends in exactly one onResult call, except a failed request of the record loaders,
 * which ends in onFailure.
 */
public class HomeFollowModelImpl implements HomeFollowModel {
    @Override // com.quavatro.cyvozo.business.main.model.HomeFollowModel
    public void loadHomePage(Integer[] showndUids, final ResultCallback<HomePageResultModel> listener) {
        listener.onStart();
        // On failure the request's error code and message are dropped, so a caller gets the same
        // (null, -1) for a failed request as for a response without data; showndUids is passed to
        // the request after the callback.
        LiveNetManager.fetchFollowPageRecommendLives(new HttpCallback<ObjectResponse<HomePageResultModel>>() {
            @Override
            public void onSuccess(ObjectResponse<HomePageResultModel> objectResponse) {
                HomePageResultModel data = objectResponse.getData();
                if (data == null) {
                    listener.onResult(null, -1);
                } else {
                    // The code comes from the payload's own dm_error, so a response that carries
                    // data alongside a server-side error still delivers that data, paired with
                    // whatever ResponseCodes.toKnownCode returns for it.
                    listener.onResult(data, ResponseCodes.toKnownCode(data.dm_error));
                }
            }

            @Override
            public void onFail(int err, String msg) {
                listener.onResult(null, -1);
            }
        }, showndUids).subscribe(new DefaultSubscriber("HomeFollowModelImpl requestLive()"));
    }

    @Override // com.quavatro.cyvozo.business.main.model.HomeFollowModel
    public void loadFollowPick(final ResultCallback<FollowPickEntranceModel> listener) {
        listener.onStart();
        // Maps responses exactly as loadHomePage does, but the request takes no inputs and its
        // Observable is subscribed without a subscriber argument.
        LiveNetManager.fetchFollowPickEntrance(new HttpCallback<ObjectResponse<FollowPickEntranceModel>>() {
            @Override
            public void onSuccess(ObjectResponse<FollowPickEntranceModel> objectResponse) {
                FollowPickEntranceModel data = objectResponse.getData();
                if (data == null) {
                    listener.onResult(null, -1);
                } else {
                    listener.onResult(data, ResponseCodes.toKnownCode(data.dm_error));
                }
            }

            @Override
            public void onFail(int err, String msg) {
                listener.onResult(null, -1);
            }
        }).subscribe();
    }

    @Override // com.quavatro.cyvozo.business.main.model.HomeFollowModel
    public void loadHomePageDelta(boolean isNew, Integer[] deletedUids, final ResultCallback<HomePageResultModel> listener) {
        listener.onStart();
        // deletedUids and isNew follow the callback in that order, the reverse of this method's
        // own parameters; the response is mapped as in loadHomePage.
        LiveNetManager.fetchHomePageFollow(new HttpCallback<ObjectResponse<HomePageResultModel>>() {
            @Override
            public void onSuccess(ObjectResponse<HomePageResultModel> objectResponse) {
                HomePageResultModel data = objectResponse.getData();
                if (data == null) {
                    listener.onResult(null, -1);
                } else {
                    listener.onResult(data, ResponseCodes.toKnownCode(data.dm_error));
                }
            }

            @Override
            public void onFail(int err, String msg) {
                listener.onResult(null, -1);
            }
        }, deletedUids, isNew).subscribe(new DefaultSubscriber("HomeFollowModelImpl requestLive()"));
    }

    @Override // com.quavatro.cyvozo.business.main.model.HomeFollowModel
    public void loadLiveRecords(int start, int count, final ResultCallback<LiveRecordListModel> listener) {
        listener.onStart();
        // Unlike the home page loaders, the response object itself is null-checked before its data
        // is read.
        LiveRecordCtrl.getRecordCircle(new HttpCallback<ObjectResponse<LiveRecordListModel>>() {
            @Override
            public void onSuccess(ObjectResponse<LiveRecordListModel> objectResponse) {
                if (objectResponse == null) {
                    listener.onResult(null, -1);
                    return;
                }
                LiveRecordListModel list = objectResponse.getData();
                if (list == null) {
                    listener.onResult(null, -1);
                    return;
                }
                listener.onResult(list, ResponseCodes.toKnownCode(list.dm_error));
            }

            @Override
            public void onFail(int err, String msg) {
                listener.onFailure();
            }
        }, start, count).subscribe(new DefaultSubscriber("HomeFollowModelImpl requestRecord()"));
    }

    @Override // com.quavatro.cyvozo.business.main.model.HomeFollowModel
    public void loadLiveRecordsByType(int id, int start, int count, int type, final ResultCallback<LiveRecordListModel> listener) {
        listener.onStart();
        // The arguments go out as id, type, start, count, which differs from this method's
        // parameter order; for example loadLiveRecordsByType(7, 0, 20, 2, l) sends 7, 2, 0, 20.
        LiveRecordCtrl.getRecordList(new HttpCallback<ObjectResponse<LiveRecordListModel>>() {
            @Override
            public void onSuccess(ObjectResponse<LiveRecordListModel> objectResponse) {
                if (objectResponse == null) {
                    listener.onResult(null, -1);
                    return;
                }
                LiveRecordListModel list = objectResponse.getData();
                if (list == null) {
                    listener.onResult(null, -1);
                    return;
                }
                listener.onResult(list, ResponseCodes.toKnownCode(list.dm_error));
            }

            @Override
            public void onFail(int err, String msg) {
                listener.onFailure();
            }
        }, id, type, start, count).subscribe();
    }

    @Override // com.quavatro.cyvozo.business.main.model.HomeFollowModel
    public InKeH5DialogParams buildOperationParams(OperationDetailModel operationDetailModel) {
        // The "full" show mode gets a 0 by 0 size with the full close button and square corners.
        // Any other mode, null included since TextUtils.equals accepts null, gets a 280 by 360 dp
        // box converted through dip2px with rounded corners. Both are centered and close on an
        // outside touch.
        InKeH5DialogParams params = new InKeH5DialogParams();
        params.setUrl(operationDetailModel.getContent().getLink());
        params.setCanceledOnTouchOutside(true);
        if (TextUtils.equals("full", operationDetailModel.getShow_mode())) {
            params.setHeight(0);
            params.setWidth(0);
            params.setShowFullCloseBtn(true);
            params.setAllCorner(false);
        } else {
            params.setHeight(DensityUtils.dip2px(ResourceUtils.getContext(), 360.0f));
            params.setWidth(DensityUtils.dip2px(ResourceUtils.getContext(), 280.0f));
            params.setShowFullCloseBtn(false);
            params.setAllCorner(true);
        }
        params.setGravity(Gravity.CENTER);
        return params;
    }

    @Override // com.quavatro.cyvozo.business.main.model.HomeFollowModel
    public void loadRecommendPos(final ResultCallback<RecommandPosModel> listener) {
        // The outcome follows the ObjectResponse's own success flag, not a dm_error field. Success
        // passes the data, which may still be null, with code 0; a null response gives -1; an
        // unsuccessful response passes its getErrorCode value.
        FeedCtrl.getRecommendPos(new HttpCallback<ObjectResponse<RecommandPosModel>>() {
            @Override
            public void onSuccess(ObjectResponse<RecommandPosModel> objectResponse) {
                if (objectResponse != null && objectResponse.isSuccess()) {
                    listener.onResult(objectResponse.getData(), 0);
                } else if (objectResponse == null || objectResponse.isSuccess()) {
                    listener.onResult(null, -1);
                } else {
                    listener.onResult(null, objectResponse.getErrorCode());
                }
            }

            @Override
            public void onFail(int err, String msg) {
                listener.onResult(null, -1);
            }
        }).subscribe();
    }
}
