/*
 * Drives the album screen: it asks AlbumModelImpl for network results and reports outcomes to an
 * AlbumView. Loading filters album items by state before handing them on, and deleting passes
 * straight through. Adding and replacing take two steps: FileUploader first uploads a local file,
 * its JSON reply is read for dm_error and url, and only then is the model called with that url and
 * the slot position. A failed upload or an unsuccessful response shows a toast, while a success
 * calls the matching view method.
 */
package com.quavatro.cyvozo.business.user.album.presenter;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.business.user.album.AlbumContract.AlbumView;
import com.quavatro.cyvozo.business.user.album.model.AlbumItem;
import com.quavatro.cyvozo.business.user.album.model.AlbumModelImpl;
import com.quavatro.cyvozo.business.user.album.model.result.AddPhotoResult;
import com.quavatro.cyvozo.business.user.album.model.result.DeletePhotoResult;
import com.quavatro.cyvozo.business.user.album.model.result.GetAlbumResult;
import com.quavatro.cyvozo.business.user.album.model.result.ReplacePhotoResult;
import com.quavatro.cyvozo.common.audio.StringUtils;
import com.quavatro.cyvozo.mechanism.http.FileUploader;
import com.quavatro.cyvozo.mechanism.http.ImageUploader;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

public class AlbumPresenter {
    private AlbumModelImpl model = new AlbumModelImpl();

    private AlbumView view;

    /**
     * Starts false and becomes true on the first album reply that succeeds and carries data; it is
     * never reset, so a later failed load leaves it true.
     */
    private boolean dataLoaded;

    public AlbumPresenter(AlbumView view) {
        this.view = view;
    }

    /**
     * 给外面用于判断是否有数据的
     */
    public boolean isDataLoaded() {
        return dataLoaded;
    }

    /**
     * Fetches the album and, on a successful reply with data, passes the filtered items to
     * view.onAlbumLoaded; an unsuccessful reply only shows a network-error toast.
     */
    public void loadAlbum(int userId, final boolean isShowAll) {
        // The raw Action1 receives Object, so each callback casts it back to the BeanResponse type
        // the model method declares.
        model.getAlbum(userId).subscribe(new Action1() {
            @Override public void call(Object response) {
                handleResponse((BeanResponse<GetAlbumResult>) response);
            }

            public void handleResponse(BeanResponse<GetAlbumResult> response) {
                if (response.success) {
                    handleSuccess(response);
                } else {
                    showNetworkError();
                }
            }

            /**
             * Toast提示，网络错误
             */
            private void showNetworkError() {
                ToastUtil.show("网络不稳定，请重试");
            }

            /**
             * 展示请求成功的情况
             */
            private void handleSuccess(BeanResponse<GetAlbumResult> response) {
                // A successful reply without data returns here before dataLoaded is set, so the
                // view is not told anything.
                if (response == null || response.getData() == null)
                    return;

                dataLoaded = true;

                GetAlbumResult pics = response.getData();


                ArrayList<AlbumItem> list = new ArrayList<AlbumItem>();
                final ArrayList<String> urls = new ArrayList<String>();
                if (pics.pics != null) {
                    for (AlbumItem item : pics.pics) {
                        // State 1 is always kept, state 0 only when isShowAll is true, and any
                        // other state is dropped: states [1, 0, 2] give [1] normally and [1, 0]
                        // with isShowAll.
                        if (item.state == 1 || (isShowAll && item.state == 0)) {
                            list.add(item);
                            urls.add(item.pic);
                        }
                    }
                }

                // The list may be empty, for example when pics is null or every item is filtered
                // out, and the view is still called.
                view.onAlbumLoaded(list);
            }
        });
    }

    /**
     * Asks the server to delete slot pos; on success with data the view gets onPhotoDeleted with
     * no details, so the caller has to track which slot it asked to remove.
     */
    public void deletePhoto(int userId, int pos) {
        model.deletePhoto(userId, pos).subscribe(new Action1() {
            @Override public void call(Object response) {
                handleResponse((BeanResponse<DeletePhotoResult>) response);
            }

            public void handleResponse(BeanResponse<DeletePhotoResult> response) {
                if (response.success) {
                    handleSuccess(response);
                } else {
                    showNetworkError();
                }
            }

            /**
             * Toast提示，网络错误
             */
            private void showNetworkError() {
                ToastUtil.show("网络不稳定，请重试");
            }

            /**
             * 展示请求成功的情况
             */
            private void handleSuccess(BeanResponse<DeletePhotoResult> response) {
                if (response == null || response.getData() == null)
                    return;
                DeletePhotoResult result = response.getData();
                view.onPhotoDeleted();
            }
        });
    }

    // 上传新照片并添加到相册
    public void uploadNewPhoto(final int uid, String savePath, final int pos) {
        // Progress updates reach this listener and are ignored.
        ImageUploader.ProgressListener l = new ImageUploader.ProgressListener() {
            @Override
             public void onProgress(int progress) {
            }

        };

        // savePath is a local file path; the upload result arrives in onSuccess2 or onFailure, and
        // only onSuccess2 can lead to the album request.
        FileUploader.uploadFile(savePath, new ImageUploader.UploadCallback() {
            @Override
             public void onSuccess2(int errorCode, String ret) {
                JSONObject obj = null;
                // Unparseable reply text leaves obj null, which falls through to the
                // upload-failure toast below.
                try {
                    obj = new org.json.JSONObject(ret);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // optInt returns 0 when dm_error is absent or not numeric, so a reply lacking that
                // key still counts as success.
                if (obj != null && obj.optInt("dm_error") == 0) {
                    try {
                        //上传成功
                        final String url = obj.optString("url");
                        // An absent url makes optString return an empty string; a blank url ends
                        // the flow here without a toast or a view call.
                        if (!StringUtils.isBlank(url)) {
                            // url is final so the nested callback can pass the uploaded address to
                            // the view.
                            model.addPhoto(uid, url, pos).subscribe(
                                new Action1() {
                                    @Override public void call(Object response) {
                                        handleResponse((BeanResponse<AddPhotoResult>) response);
                                    }

                                    public void handleResponse(BeanResponse<AddPhotoResult> response) {
                                        if (response.success) {
                                            handleSuccess(response);
                                        } else {
                                            // Here the upload itself succeeded; only the add
                                            // request failed.
                                            showUploadError();
                                        }
                                    }

                                    /**
                                     * Toast提示，上传失败
                                     */
                                    private void showUploadError() {
                                        ToastUtil.show("上传失败");
                                    }

                                    /**
                                     * 展示请求成功的情况
                                     */
                                    private void handleSuccess(BeanResponse<AddPhotoResult> response) {
                                        if (response == null || response.getData() == null)
                                            return;
                                        AddPhotoResult result = response.getData();
                                        // The view receives the uploaded url together with the
                                        // state from the add reply.
                                        view.onPhotoAdded(url, result.state);
                                    }
                                });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    ToastUtil.show(AppContexts.getString(R.string.account_upload_fail));
                }
            }

            @Override
             public void onFailure(int errorCode, String ret, Throwable throwable) {
                // Upload failure; errorCode, ret and throwable are not examined.
                ToastUtil.show(AppContexts.getString(R.string.account_upload_fail));
            }
        }, l);
    }

    /**
     * Same two-step flow as uploadNewPhoto, but the uploaded url replaces the photo at slot pos
     * through model.replacePhoto, and the view is told via onPhotoReplaced.
     */
    public void replacePhoto(final int uid, String savePath, final int pos) {
        ImageUploader.ProgressListener l = new ImageUploader.ProgressListener() {
            @Override
             public void onProgress(int progress) {
            }

        };

        FileUploader.uploadFile(savePath, new ImageUploader.UploadCallback() {
            @Override
             public void onSuccess2(int errorCode, String ret) {
                JSONObject obj = null;
                try {
                    obj = new org.json.JSONObject(ret);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // As in uploadNewPhoto, a missing dm_error counts as 0 and an unparseable reply
                // leads to the failure toast.
                if (obj != null && obj.optInt("dm_error") == 0) {
                    try {
                        //上传成功
                        final String url = obj.optString("url");
                        if (!StringUtils.isBlank(url)) {
                            model.replacePhoto(uid, url, pos).subscribe(
                                new Action1() {
                                    @Override public void call(Object response) {
                                        handleResponse((BeanResponse<ReplacePhotoResult>) response);
                                    }

                                    public void handleResponse(BeanResponse<ReplacePhotoResult> response) {
                                        if (response.success) {
                                            handleSuccess(response);
                                        } else {
                                            showUploadError();
                                        }
                                    }

                                    /**
                                     * Toast提示，上传失败
                                     */
                                    private void showUploadError() {
                                        ToastUtil.show("上传失败");
                                    }

                                    /**
                                     * 展示请求成功的情况
                                     */
                                    private void handleSuccess(BeanResponse<ReplacePhotoResult> response) {
                                        if (response == null || response.getData() == null)
                                            return;
                                        ReplacePhotoResult result = response.getData();
                                        // The view gets the new url and the state from the replace
                                        // reply for slot pos.
                                        view.onPhotoReplaced(url, result.state);
                                    }
                                });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    ToastUtil.show(AppContexts.getString(R.string.account_upload_fail));
                }
            }

            @Override
             public void onFailure(int errorCode, String ret, Throwable throwable) {
                ToastUtil.show(AppContexts.getString(R.string.account_upload_fail));
            }
        }, l);
    }
}
