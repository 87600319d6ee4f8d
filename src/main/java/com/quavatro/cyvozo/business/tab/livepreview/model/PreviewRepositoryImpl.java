/*
 * Implements each repository call the same way. It asks the LivePreviewRepository singleton for an
 * observable and observes it on the Android main thread. Each emitted object is cast to an
 * ObjectResponse, and the body and raw error code are forwarded only when the response succeeded
 * with a non-null body. Every other outcome, including stream errors, reaches the callback as null
 * data with -1. Unlike the list loaders, error codes are passed on without
 * ResponseCodes.toKnownCode. Listeners are called without a null check, so they must be non-null.
 */
package com.quavatro.cyvozo.business.tab.livepreview.model;

import com.quavatro.cyvozo.business.tab.livepreview.callback.ItemPositionCallback;
import com.quavatro.cyvozo.business.tab.livepreview.entity.IDentifyModel;
import com.quavatro.cyvozo.business.tab.livepreview.entity.LivePreviewModel;
import com.quavatro.cyvozo.business.tab.livepreview.entity.UserRelationModel;
import com.quavatro.cyvozo.business.tab.livepreview.model.data.LivePreviewRepository;
import com.quavatro.cyvozo.business.tab.model.ResultCallback;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class PreviewRepositoryImpl implements PreviewRepository {

    /**
     * Loads the relation for the given user id. On success the caller receives the
     * UserRelationModel together with the server's error code unchanged.
     */
    @Override
    public void getUserRelation(ResultCallback<UserRelationModel> listener, int id) {
        LivePreviewRepository.getInstance().fetchUserRelation(id).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {


                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network or stream failure produces the same null and -1 as a rejected
                        // response.
                        listener.onResult(null, -1);

                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onNext(Object obj) {
                        ObjectResponse<UserRelationModel> rspInkeDefault = (ObjectResponse<UserRelationModel>) obj;
                        handleResponse(rspInkeDefault);
                    }

                    public void handleResponse(ObjectResponse<UserRelationModel> rspInkeDefault) {


                        // A success flag with a null body still counts as failure here.
                        if (rspInkeDefault.isSuccess() && rspInkeDefault.getData() != null) {
                            listener.onResult(rspInkeDefault.getData(), rspInkeDefault.getErrorCode());
                        } else {
                            listener.onResult(null, -1);
                        }

                    }


                });

    }

    @Override
    public void getIdentify(ResultCallback<IDentifyModel> listener, String tab_key) {
        // Sends the tab key to checkIdentify. The IDentifyModel, with its has_right flag and
        // pub_url, reaches the listener only when the body is present.
        LivePreviewRepository.getInstance().checkIdentify(tab_key).observeOn(AndroidSchedulers
                .mainThread()).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {


            }

            @Override
            public void onError(Throwable e) {
                listener.onResult(null, -1);

            }

            @SuppressWarnings("unchecked")
            @Override
            public void onNext(Object obj) {
                ObjectResponse<IDentifyModel> rspInkeDefault = (ObjectResponse<IDentifyModel>) obj;
                handleResponse(rspInkeDefault);
            }

            public void handleResponse(ObjectResponse<IDentifyModel> rspInkeDefault) {


                if (rspInkeDefault.isSuccess() && rspInkeDefault.getData() != null) {
                    listener.onResult(rspInkeDefault.getData(), rspInkeDefault.getErrorCode());
                } else {
                    listener.onResult(null, -1);
                }

            }


        });
    }

    @Override
    public void appointPreview(ItemPositionCallback<BaseModel> listener, int position, LivePreviewModel previewModel) {
        // The position is captured by the anonymous subscriber and passed back on every outcome,
        // so the caller can tell which row a result or failure belongs to.
        LivePreviewRepository.getInstance().appointPreview(previewModel).observeOn
                (AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {


            }

            @Override
            public void onError(Throwable e) {
                // On failure the position is still passed back, with null data and code -1.
                listener.onItemSelected(null, position, -1);

            }

            @SuppressWarnings("unchecked")
            @Override
            public void onNext(Object obj) {
                ObjectResponse<BaseModel> rspInkeDefault = (ObjectResponse<BaseModel>) obj;
                handleResponse(rspInkeDefault);
            }

            public void handleResponse(ObjectResponse<BaseModel> rspInkeDefault) {


                // Requires a non-null BaseModel body, not just a success flag; a successful
                // response with a null body is reported as failure.
                if (rspInkeDefault.isSuccess() && rspInkeDefault.getData() != null) {
                    listener.onItemSelected(rspInkeDefault.getData(), position, rspInkeDefault.getErrorCode());
                } else {
                    listener.onItemSelected(null, position, -1);
                }

            }


        });
    }

    @Override
    public void cancelPreview(ResultCallback<BaseModel> listener, int id) {
        // Sends the id through the shared repository. The outcome is handled like appointPreview,
        // except that no position is carried and a ResultCallback is used.
        LivePreviewRepository.getInstance().followUser(id).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {


                    }

                    @Override
                    public void onError(Throwable e) {
                        listener.onResult(null, -1);

                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onNext(Object obj) {
                        ObjectResponse<BaseModel> rspInkeDefault = (ObjectResponse<BaseModel>) obj;
                        handleResponse(rspInkeDefault);
                    }

                    public void handleResponse(ObjectResponse<BaseModel> rspInkeDefault) {


                        if (rspInkeDefault.isSuccess() && rspInkeDefault.getData() != null) {
                            listener.onResult(rspInkeDefault.getData(), rspInkeDefault.getErrorCode());
                        } else {
                            listener.onResult(null, -1);
                        }

                    }


                });
    }
}
