/*
 * Handles the end of an ad video: fetching share info when play finishes, saving and uploading a
 * snapshot image, and recording the share with the server. Finish and share-record requests filter
 * responses through the inherited isSuccess check and pass accepted data on, while rejected ones
 * toast errorMessage. The image path is a two-stage chain: the model writes the bitmap to a fixed
 * file on an io thread, then the same stream starts an ImageUploader upload whose JSON reply is
 * parsed by uploadCallback and whose URL goes to the view. Every subscription is added to one
 * CompositeSubscription.
 */
package com.quavatro.cyvozo.business.room.adsvideo.presenter;

import android.graphics.Bitmap;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.room.adsvideo.AdsResponseHelper;
import com.quavatro.cyvozo.business.room.adsvideo.AdsVideoContract;
import com.quavatro.cyvozo.business.room.adsvideo.entity.FinishPlayAdsEntity;
import com.quavatro.cyvozo.business.room.adsvideo.entity.ShortCutEntity;
import com.quavatro.cyvozo.common.storage.StoragePaths;
import com.quavatro.cyvozo.mechanism.http.HttpUploader;
import com.quavatro.cyvozo.mechanism.http.ImageUploader;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 广告小视频
 * 1.分享结果，分享图片 ，分享信息
 */
public class AdsPlayerPresenter extends AdsResponseHelper implements AdsVideoContract.AdsShareView {
    protected CompositeSubscription subscriptions = new CompositeSubscription();

    private AdsVideoContract.FinishPlayAdsView playerView;

    private AdsVideoContract.AdsActionModel adsPlayerModel;

    /**
     * Fixed file name under the StoragePaths directory, resolved once per presenter; every
     * showShareImage call saves to and uploads from this same path.
     */
    private final String shortCutPath = StoragePaths.getDirectory() + "shortcut.png";
    /**
     * Null until an upload reply is accepted; then holds the url field of that reply, and a later
     * accepted reply replaces it.
     */
    private String shortCutUrl = null;

    /**
     * Result handler for ImageUploader; only a parseable reply with dm_error 0 changes anything.
     */
    private HttpUploader.UploadHandler uploadCallback = new HttpUploader.UploadHandler() {

        @Override
        public void onSuccess(int statusCode, String responseString) {
            JSONObject jsonResult = null;
            try {
                jsonResult = new JSONObject(responseString);
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }

            if (jsonResult != null) {
                // optInt yields 0 when dm_error is missing, so a reply without it counts as
                // success. Example: {"dm_error":0,"url":"u"} stores u and passes it to
                // playerView.showFinishError; {"dm_error":3} leaves shortCutUrl and the view
                // untouched.
                if (jsonResult.optInt("dm_error") == 0) {
                    shortCutUrl = jsonResult.optString("url");
                    playerView.showFinishError(shortCutUrl);
                }
            }

        }

        // Upload failures reach neither the view nor shortCutUrl.
        @Override
        public void onFailure(int statusCode, String responseString, Throwable throwable) {
        }

    };

    /**
     * The view receives finish-play data and the uploaded image URL; the model supplies the
     * network requests and the bitmap save.
     */
    public AdsPlayerPresenter(AdsVideoContract.FinishPlayAdsView adsPlayerView,
                              AdsVideoContract.AdsActionModel adsPlayerModel) {
        this.playerView = adsPlayerView;
        this.adsPlayerModel = adsPlayerModel;
    }

    @Override
    public void showShareInfo(String liveid, String task_id) {
        // Accepted finish-play data goes to playerView.showFinishPlayAds; transport errors are
        // only printed, with no toast.
        Subscription subscription = adsPlayerModel.requestFinishPlayAds(liveid, task_id)
                .filter(new Func1() {
                    Boolean checkResponse(ObjectResponse<FinishPlayAdsEntity> response) {
                        if (isSuccess(response)) {
                            return true;
                        } else {
                            ToastUtils.show(response.errorMessage);
                            return false;
                        }
                    }

                    @Override
                    public Object call(Object response) {
                        return checkResponse((ObjectResponse<FinishPlayAdsEntity>) response);
                    }

                })
                .subscribe(new Subscriber() {
                    void handleResponse(ObjectResponse<FinishPlayAdsEntity> response) {
                        FinishPlayAdsEntity finishlayAdsEntity = response.getData();
                        playerView.showFinishPlayAds(finishlayAdsEntity);

                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ThrowableExtension.printStackTrace(e);
                    }

                    @Override
                    public void onNext(Object response) {
                        handleResponse((ObjectResponse<FinishPlayAdsEntity>) response);
                    }
                });

        subscriptions.add(subscription);
    }


    @Override
    public void showShareImage(Bitmap bitmap) {
        // The model saves and recycles the bitmap only when subscribed; subscribeOn(io) puts that
        // save and the doOnNext upload call on an io thread, while observeOn only moves the empty
        // subscriber callbacks to the main thread.
        Subscription subscription = adsPlayerModel.uploadShortCutPic(shortCutPath, bitmap)
                .doOnNext(new Action1() {
                    @Override
                    public void call(Object o) {
                        uploadShortCut(shortCutPath);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ThrowableExtension.printStackTrace(e);
                    }

                    @Override
                    public void onNext(Object o) {

                    }

                });

        subscriptions.add(subscription);

    }


    /**
     * Records the share. Success is only logged. A rejected response toasts the server message,
     * and a transport error is only passed to
     * ThrowableExtension.printStackTrace.
     */
    @Override
    public void showShareResult(String task_id, String liveid, int uid, String pic_url) {

        // Arguments go in task_id, liveid order, matching requestShortCutAds and unlike the
        // liveid-first order of the other requests.
        Subscription subscription = adsPlayerModel.requestShortCutAds(task_id, liveid, uid, pic_url)
                .filter(new Func1() {
                    Boolean checkResponse(ObjectResponse<ShortCutEntity> response) {
                        if (isSuccess(response)) {
                            return true;
                        } else {
                            ToastUtils.show(response.errorMessage);
                            return false;
                        }
                    }

                    @Override
                    public Object call(Object response) {
                        return checkResponse((ObjectResponse<ShortCutEntity>) response);
                    }

                })
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ThrowableExtension.printStackTrace(e);
                    }

                    @Override
                    public void onNext(Object response) {
                        handleResponse((ObjectResponse<ShortCutEntity>) response);
                    }

                    void handleResponse(ObjectResponse<ShortCutEntity> response) {
                        Logger.info("AdsPlayerPresenter", "sendShortCutRecord->");
                    }
                });

        subscriptions.add(subscription);

    }

    /**
     * Starts an ImageUploader upload of the file at pic_path; the reply goes to uploadCallback and
     * progress values are discarded.
     */
    public void uploadShortCut(String pic_path) {
        HttpUploader.UploadProgressListener progressListener = new HttpUploader.UploadProgressListener() {
            @Override
            public void onProgress(int progress) {
            }
        };
        ImageUploader.uploadImage(pic_path, uploadCallback, progressListener);
    }


    /**
     * Forwards to AdsResponseHelper so the anonymous filters call the inherited check.
     */
    @Override
    public boolean isSuccess(Object object) {
        return super.isSuccess(object);
    }
}
