/*
 * Drives the ad video dialog's three server actions: starting playback, closing playback and
 * opening the red-packet reward. Each action asks the shared AdsPlayModel for an Observable,
 * filters it through the inherited isSuccess check, and on success hands the response data to one
 * view callback. A rejected response toasts the server's errorMessage and is dropped before
 * onNext, so the view hears nothing; a transport error toasts a generic message. No scheduler is
 * applied here, so callbacks run on whatever thread the model's Observable emits on.
 */
package com.quavatro.cyvozo.business.room.adsvideo.presenter;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.room.adsvideo.AdsResponseHelper;
import com.quavatro.cyvozo.business.room.adsvideo.AdsVideoContract;
import com.quavatro.cyvozo.business.room.adsvideo.entity.ClosePlayAdsEntity;
import com.quavatro.cyvozo.business.room.adsvideo.entity.GetRedEntity;
import com.quavatro.cyvozo.business.room.adsvideo.entity.StartPlayAdsEntity;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import rx.Subscriber;
import rx.Subscription;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

/**
 * 广告小视频
 * 1.点击开始播放，取消播放
 * 2.点击红包，拆红包
 */
public class AdsDialogPresenter extends AdsResponseHelper implements AdsVideoContract.AdsPresenter {
    /**
     * Used only as the log tag when the start-play stream completes.
     */
    private final String className = AdsDialogPresenter.class.getName();
    /**
     * Each request method adds its subscription here; the field is protected and reachable from
     * subclasses.
     */
    protected CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Only one of the three view fields is set, by whichever constructor is used; the other two
     * stay null.
     */
    private AdsVideoContract.ClosePlayAdsView closeView;
    private AdsVideoContract.AdsPlayModel dialogModel;
    private AdsVideoContract.StartPlayAdsView confirmView;
    private AdsVideoContract.GetRedAdsView dialogView;

    /**
     * Builds a presenter for the close-play view; only closePlayAds fits this instance, since the
     * other methods would reach a null view on success.
     */
    public AdsDialogPresenter(AdsVideoContract.ClosePlayAdsView adsClosePlayView,
                              AdsVideoContract.AdsPlayModel adsDialogModel) {
        this.closeView = adsClosePlayView;
        this.dialogModel = adsDialogModel;
    }

    /**
     * Builds a presenter for the start-play view; only startPlayAds fits this instance.
     */
    public AdsDialogPresenter(AdsVideoContract.StartPlayAdsView adsConfirmPlayView,
                              AdsVideoContract.AdsPlayModel adsDialogModel) {
        this.confirmView = adsConfirmPlayView;
        this.dialogModel = adsDialogModel;
    }

    /**
     * Builds a presenter for the reward view; only getRedReward fits this instance.
     */
    public AdsDialogPresenter(AdsVideoContract.GetRedAdsView adsDialogView,
                              AdsVideoContract.AdsPlayModel adsDialogModel) {
        this.dialogView = adsDialogView;
        this.dialogModel = adsDialogModel;
    }

    @Override
    public void getRedReward(String liveid, String task_id, String r_id) {
        // Example: a response that isSuccess accepts reaches onNext and dialogView.showRedReward
        // with its data; one it rejects shows errorMessage and stops at the filter, so onCompleted
        // follows with no view call.
        Subscription subscription = dialogModel.requestGetRedReward(liveid, task_id, r_id)
                .filter(new Func1() {
                    Boolean checkResponse(ObjectResponse<GetRedEntity> response) {
                        if (isSuccess(response)) {
                            return true;
                        } else {
                            ToastUtils.show(response.errorMessage);
                            return false;
                        }
                    }

                    @Override
                    public Object call(Object response) {
                        return checkResponse((ObjectResponse<GetRedEntity>) response);
                    }

                })
                .subscribe(new Subscriber() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any error, including one thrown by the view callback inside onNext, ends
                        // here: the stack trace is printed and the business_ft_exception string is
                        // toasted.
                        ThrowableExtension.printStackTrace(e);
                        ToastUtils.show(ResourceUtils.getString(R.string.business_ft_exception));
                    }

                    @Override
                    public void onNext(Object response) {
                        handleResponse((ObjectResponse<GetRedEntity>) response);
                    }

                    void handleResponse(ObjectResponse<GetRedEntity> response) {
                        GetRedEntity getRedEntity = response.getData();
                        dialogView.showRedReward(getRedEntity);
                    }
                });

        subscriptions.add(subscription);
    }

    @Override
    public void startPlayAds(String liveid, String task_id) {
        // Same filter-and-dispatch flow as getRedReward, but an accepted response goes to
        // confirmView.setStartPlayAds.
        Subscription subscription = dialogModel.requestStartPlayAds(liveid, task_id)
                .filter(new Func1() {
                    Boolean checkResponse(ObjectResponse<StartPlayAdsEntity> response) {
                        if (isSuccess(response)) {
                            return true;
                        } else {
                            ToastUtils.show(response.errorMessage);
                            return false;
                        }
                    }

                    @Override
                    public Object call(Object response) {
                        return checkResponse((ObjectResponse<StartPlayAdsEntity>) response);
                    }

                })
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                        Logger.info(className, "onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Unlike the other two actions, this error toast uses a literal string
                        // rather than the business_ft_exception resource, and the toast comes
                        // before the stack trace.
                        ToastUtils.show("异常");
                        ThrowableExtension.printStackTrace(e);
                    }

                    @Override
                    public void onNext(Object response) {
                        handleResponse((ObjectResponse<StartPlayAdsEntity>) response);
                    }

                    void handleResponse(ObjectResponse<StartPlayAdsEntity> response) {
                        StartPlayAdsEntity startPlayAdsEntity = response.getData();
                        confirmView.setStartPlayAds(startPlayAdsEntity);
                    }
                });

        subscriptions.add(subscription);
    }

    @Override
    public void closePlayAds(String liveid, String task_id) {
        // Same flow again; an accepted close response is handed to closeView.showClosePlayAds.
        Subscription subscription = dialogModel.requestClosePlayAds(liveid, task_id)
                .filter(new Func1() {
                    Boolean checkResponse(ObjectResponse<ClosePlayAdsEntity> response) {
                        if (isSuccess(response)) {
                            return true;
                        } else {
                            ToastUtils.show(response.errorMessage);
                            return false;
                        }
                    }

                    @Override
                    public Object call(Object response) {
                        return checkResponse((ObjectResponse<ClosePlayAdsEntity>) response);
                    }

                })
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ThrowableExtension.printStackTrace(e);
                        ToastUtils.show(ResourceUtils.getString(R.string.business_ft_exception));

                    }

                    @Override
                    public void onNext(Object response) {
                        handleResponse((ObjectResponse<ClosePlayAdsEntity>) response);
                    }

                    void handleResponse(ObjectResponse<ClosePlayAdsEntity> response) {
                        ClosePlayAdsEntity closePlayAdsEntity = response.getData();
                        closeView.showClosePlayAds(closePlayAdsEntity);
                    }
                });

        subscriptions.add(subscription);
    }


    /**
     * Forwards to AdsResponseHelper, so the inherited check serves as the contract method that the
     * anonymous filters call.
     */
    @Override
    public boolean isSuccess(Object object) {
        return super.isSuccess(object);
    }
}
