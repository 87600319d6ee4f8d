/*
 * Coordinates casting a picture into an audio live room. castPic hashes the chosen file, builds an
 * image id from the user id and SHA-1, and asks the upload-auth endpoint whether the server
 * already has it. The auth callback then either uploads the file through HttpUploader or announces
 * the known image over the room socket. Socket messages, retries, reporting, saving and cancelling
 * all reuse the id, url and path kept in fields. A single shared instance is used, so init must
 * run first to set the view callback, live model and subscription container.
 */
package com.quavatro.cyvozo.business.audio.castpic;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.utils.CollectionUtils;
import com.quavatro.cyvozo.business.audio.castpic.model.CastImageCallback;
import com.quavatro.cyvozo.business.audio.castpic.model.CastImageModel;
import com.quavatro.cyvozo.business.audio.castpic.model.CastPicListModel;
import com.quavatro.cyvozo.business.audio.castpic.model.CounterModel;
import com.quavatro.cyvozo.business.audio.castpic.model.UploadAuthResultModel;
import com.quavatro.cyvozo.business.audio.gender.AudioFileHasher;
import com.quavatro.cyvozo.business.room.message.RoomConnectionManager;
import com.quavatro.cyvozo.business.room.socketio.connection.SocketCmd;
import com.quavatro.cyvozo.common.storage.StoragePaths;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.common.helper.Md5Utils;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.bitmap.BitmapUtils;
import com.quavatro.cyvozo.mechanism.http.HttpRequester;
import com.quavatro.cyvozo.mechanism.http.HttpUploader;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.BaseHttpResponse;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;
import rx.Observable;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class CastPicManager implements CastImageCallback {

    /**
     * Created in init. Every request method adds its subscription here, so calling one before init
     * throws a NullPointerException.
     */
    private CompositeSubscription subscriptions;
    private LiveModel liveModel;
    /**
     * Cached from liveModel in init and not refreshed afterwards. The auth and url callbacks use
     * it for their socket messages.
     */
    private String liveId;
    private String imageUrl;
    /**
     * Set by castPic to "<uid>_<sha1>" or by the image list callback. Report, retry and cancel
     * messages reuse it.
     */
    private String imageId;
    /**
     * Path of the last file passed to castPic. The auth callback uses it to upload, and retryCast
     * uses it to restart.
     */
    private String filePath;

    private CastListView callback;

    private HttpUploader.UploadProgressListener uploadProgressListener = new HttpUploader.UploadProgressListener() {
        @Override
        public void onProgress(int progress) {

        }
    };

    /**
     * Handles the upload-auth reply. Nothing happens unless dm_error is 0. Otherwise the view is
     * told the cast started. Then find 0 means the server lacks the file, so it is uploaded to
     * upload_url. Find 1 means the file already exists, so the returned resid and url are
     * announced directly.
     */
    private HttpCallback<ObjectResponse<UploadAuthResultModel>> uploadAuthSubscriber = new HttpCallback() {
        public void onResponse(ObjectResponse<UploadAuthResultModel> rsp) {
            UploadAuthResultModel model = rsp.getData();
            if (model != null && model.dm_error == 0) {
                if (callback != null) {
                    callback.onCastStart();
                }
                if (model.find == 0) {
                    uploadFile(filePath, model.upload_url);
                    onUploadFinished();
                } else if (model.find == 1) {
                    // Announces the server's resid rather than the locally built imageId.
                    sendUploadImage(liveId, model.resid, model.url);
                }
            }
        }

        @Override
        public void onSuccess(BaseHttpResponse baseHttpResponse) {
            // HttpCallback delivers the untyped response, so it is cast to the typed form and
            // handed to onResponse.
            this.onResponse((ObjectResponse<UploadAuthResultModel>) baseHttpResponse);
        }

        @Override
        public void onFail(int statusCode, String msg) {
            postCastFailed(0);
        }
    };
    /**
     * Handles the cast picture list. An empty list or a failed request reports getCastlistFailed,
     * and a nonzero dm_error produces no callback at all. Otherwise each entry is passed to the
     * view and stored in the fields.
     */
    private HttpCallback<ObjectResponse<CastPicListModel>> castPicListSubscriber = new HttpCallback() {
        public void onResponse(ObjectResponse<CastPicListModel> rsp) {
            CastPicListModel model = rsp.getData();
            if (model != null && model.dm_error == 0) {
                ArrayList<CastImageModel> list = model.image_list;
                if (CollectionUtils.isEmpty(list)) {
                    if (callback != null) {
                        callback.getCastlistFailed();
                    }
                } else {
                    // With entries A then B, the view receives A.url then B.url, and imageId and
                    // imageUrl end up holding B's values.
                    for (CastImageModel image : list) {
                        if (callback != null) {
                            callback.onCastError(image.url);
                        }
                        imageId = image.imageid;
                        imageUrl = image.url;
                    }
                }
            }
        }

        @Override
        public void onSuccess(BaseHttpResponse baseHttpResponse) {
            this.onResponse((ObjectResponse<CastPicListModel>) baseHttpResponse);
        }

        @Override
        public void onFail(int statusCode, String msg) {
            if (callback != null) {
                callback.getCastlistFailed();
            }
        }
    };
    /**
     * Shows a success toast only when the report reply has dm_error 0. Failures show nothing.
     */
    private HttpCallback<ObjectResponse<BaseModel>> reportSubscriber = new HttpCallback() {
        public void onResponse(ObjectResponse<BaseModel> rsp) {
            BaseModel model = rsp.getData();
            if (model != null && model.dm_error == 0){
                ToastUtils.show(ResourceUtils.getString(R.string.userhome_report_success));
            }
        }
        @Override
        public void onSuccess(BaseHttpResponse baseHttpResponse) {
            this.onResponse((ObjectResponse<BaseModel>) baseHttpResponse);
        }

        @Override
        public void onFail(int statusCode, String msg) {
        }
    };
    private CastPicUploadResponseHandler uploadHelper;

    private static CastPicManager instance;

    /**
     * Lazily creates the shared instance, checking for null both before and inside the class lock.
     */
    public static CastPicManager getInstance() {
        if (instance == null) {
            synchronized (CastPicManager.class) {
                if (instance == null) {
                    instance = new CastPicManager();
                }
            }
        }
        return instance;
    }

    private CastPicManager() {
        // The handler receives this manager, which implements CastImageCallback through
        // onUrlReceived and onCancelled.
        uploadHelper = new CastPicUploadResponseHandler(this);
    }

    /**
     * Must be called before the request methods. It replaces the view callback and live model and
     * starts a fresh subscription container.
     */
    public void init(CastListView callback, LiveModel model) {
        this.callback = callback;
        this.liveModel = model;
        this.liveId = getLiveId();
        this.subscriptions = new CompositeSubscription();
    }

    public String getLiveId() {
        return (liveModel == null) ? "" : liveModel.id;
    }

    public String getCreatorId() {
        // Returns an empty string when either the model or its creator is missing. Otherwise it
        // returns the creator's numeric id as text.
        return (liveModel == null) ? "" : (liveModel.creator == null) ? "" : String.valueOf(liveModel.creator.id);
    }

    public String getImageId() {
        return imageId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void onUploadFinished() {

    }

    @Override
    public void onUrlReceived(String imageUrl) {
        this.imageUrl = imageUrl;
        sendUploadImage(liveId, imageId, imageUrl);
    }

    @Override
    public void onCancelled() {
        postCastFailed(0);
    }

    @RequestAnnotations.ApiEndpoint(urlKey = "LIVE_REPORT", builder = InkeDefaultURLBuilder.class)
    private static class CastPicReportReq extends ParamEntity {
        String id;
        String uid;
        String reason;
        String imageurl;
        String source;
        String imageid;
    }

    /**
     * Builds a LIVE_REPORT request with the source fixed to audiolive. The reply goes to
     * reportSubscriber.
     */
    public Observable<ObjectResponse<BaseModel>> reportCastPic(String id, String uid, String reason, String imageurl, String imgId) {
        CastPicReportReq req = new CastPicReportReq();
        req.id = id;
        req.uid = uid;
        req.reason = reason;
        req.imageurl = imageurl;
        req.source = "audiolive";
        req.imageid = imgId;
        ObjectResponse<BaseModel> rsp = new ObjectResponse<BaseModel>(BaseModel.class);
        return HttpRequester.post(req, rsp, reportSubscriber, (byte) 0);
    }

    public void reportPic() {
        // Reads liveModel.id directly, so init must have received a non-null model. The creator id
        // falls back to an empty string.
        Subscription subscrition = reportCastPic(liveModel.id, (liveModel.creator != null) ? String.valueOf(liveModel.creator.id) : "",
                ResourceUtils.getString(R.string.audio_cast_pic_report_reason),
                imageUrl, getImageId()).subscribe();
        subscriptions.add(subscrition);
    }

    /**
     * Downloads the current imageUrl and writes it as a PNG into the picture directory. It then
     * asks the media scanner to index the file so it shows in the gallery.
     */
    public void savePic() {
        final String md5 = Md5Utils.md5OfString(imageUrl);
        final String filName = md5 + ".png";
        BitmapUtils.loadBitmap(imageUrl, new BitmapUtils.BitmapLoadListener() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                if (BitmapUtils.isValid(bitmap)) {
                    // The name is the current millisecond time followed by the url's MD5 and
                    // ".png". Saving the same picture twice therefore yields two files.
                    String path = StoragePaths.getPictureDir() + File.separator + System.currentTimeMillis() + filName;
                    BitmapUtils.saveBitmap(path, bitmap);
                    CommonUtils.scanMediaFile(ResourceUtils.getContext(), path);
                    ToastUtils.show(ResourceUtils.getString(R.string.global_save_success));
                } else {
                    ToastUtils.show(ResourceUtils.getString(R.string.global_save_fail));
                }
            }
        });
    }

    @RequestAnnotations.ApiEndpoint(urlKey = "LIVE_UPLOAD_AUTH", builder = InkeDefaultURLBuilder.class)
    private static class UploadAuthParam extends ParamEntity {
        public String liveid;
        public String resid;
        public String restype;
        public String source;
        public String userid;
    }


    private Observable<ObjectResponse<UploadAuthResultModel>> uploadAuth(String liveId, String resId, String resType, String source, String liveUserId) {
        UploadAuthParam requestParam = new UploadAuthParam();
        requestParam.liveid = liveId;
        requestParam.resid = resId;
        requestParam.restype = resType;
        requestParam.source = source;
        // The userid field holds the logged-in user's uid from UserManager.
        requestParam.userid = String.valueOf(UserManager.getInstance().getUid());
        ObjectResponse<UploadAuthResultModel> rsp = new ObjectResponse<UploadAuthResultModel>(UploadAuthResultModel.class);
        return HttpRequester.get(requestParam, rsp, uploadAuthSubscriber, (byte) 0);
    }

    @RequestAnnotations.ApiEndpoint(urlKey = "LIVE_PRINT_IMAGE_LIST", builder = InkeDefaultURLBuilder.class)
    private static class GetCastPicListParam extends ParamEntity {
        public String liveid;
    }

    private Observable<ObjectResponse<CastPicListModel>> getCastPicList(String liveid) {
        GetCastPicListParam requestParam = new GetCastPicListParam();
        requestParam.liveid = liveid;
        ObjectResponse<CastPicListModel> rsp = new ObjectResponse<CastPicListModel>(CastPicListModel.class);
        return HttpRequester.get(requestParam, rsp, castPicListSubscriber, (byte) 0);
    }


    /**
     * Starts a cast. It tells the view about the file before any network work, hashes the file,
     * and requests upload auth only when a live model with a creator is set.
     */
    public void castPic(String filePath, String resType, String source) {
        this.filePath = filePath;
        if (callback != null) {
            callback.onCastSuccess(this.filePath);
        }
        String fileSha1="";
        // A hashing failure is reported as a cast failure and stops the cast.
        try {
            fileSha1 = AudioFileHasher.computeSha1(filePath);
        } catch (Exception e) {
            postCastFailed(0);
            return;
        }

        // An empty path skips the request and posts no failure event.
        if (!TextUtils.isEmpty(filePath)) {
            StringBuilder sb = new StringBuilder();
            sb.append(UserManager.getInstance().getUid()).append("_").append(fileSha1);
            // For example, uid 42 and a SHA-1 of "3f7a..." give an imageId of "42_3f7a...".
            imageId = sb.toString();

            if (liveModel != null && liveModel.creator != null) {
                Subscription subscription = uploadAuth(liveModel.id, imageId, resType, source, String.valueOf(liveModel.creator.id)).subscribe(new DefaultSubscriber("CastPicManager.castPic() error"));
                subscriptions.add(subscription);
            }
        }
    }

    /**
     * Fetches the picture list for the given live id. Results arrive in castPicListSubscriber.
     */
    public void getCastPic(String liveid) {
        Subscription subscription = getCastPicList(liveid).subscribe(new DefaultSubscriber("CastPicManager.getCastPic() error"));
        subscriptions.add(subscription);
    }

    /**
     * Sets the shared uploader's progress listener, whose onProgress does nothing, then uploads
     * filePath to url with uploadHelper handling the reply.
     */
    public void uploadFile(String filePath, String url) {
        HttpUploader.getInstance().setProgressListener(uploadProgressListener);
        HttpUploader.getInstance().upload(uploadHelper, url, filePath);
    }

    /**
     * Announces an uploaded image on the room socket. A JSON error is only logged, and the message
     * is still sent with whatever fields were added before it.
     */
    private void sendUploadImage(String liveId, String imageId, String imageUrl) {
        JSONObject json = new JSONObject();
        try {
            json.put("b", CommonUtils.buildEventJson("", "c.audio_upload_image"));
            json.put("liveid", liveId);
            json.put("url", imageUrl);
            json.put("imageid", imageId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RoomConnectionManager.send(SocketCmd.AUDIO_IMAGE, json);
    }

    /**
     * Uses the same message shape and command as sendUploadImage. Only the event name inside "b"
     * differs.
     */
    public void sendPrintImage(String liveId, String imageId, String imageUrl) {
        JSONObject json = new JSONObject();
        try {
            json.put("b", CommonUtils.buildEventJson("", "c.audio_print_image"));
            json.put("liveid", liveId);
            json.put("url", imageUrl);
            json.put("imageid", imageId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RoomConnectionManager.send(SocketCmd.AUDIO_IMAGE, json);
    }

    /**
     * Cancels using the current image fields. It reads liveModel.id directly, so init must have
     * set a model.
     */
    public void cancelPrint() {
        JSONObject json = new JSONObject();
        try {
            json.put("b", CommonUtils.buildEventJson("", "c.audio_cancle_print"));
            json.put("liveid", liveModel.id);
            json.put("url", imageUrl);
            json.put("imageid", imageId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RoomConnectionManager.send(SocketCmd.AUDIO_IMAGE, json);
    }

    /**
     * Posts a CounterModel on the default EventBus. Every caller in this class passes 0, which
     * retryCast treats as a full restart.
     */
    public void postCastFailed(int count) {
        CounterModel errorModel = new CounterModel();
        errorModel.count = count;
        EventBus.getDefault().post(errorModel);
    }

    /**
     * Count 0 repeats castPic on the stored path with type "image" and source "audiolive". Any
     * other count skips hashing and upload and only resends the socket announcement with the
     * stored id and url. That resend happens only when a live model is set.
     */
    public void retryCast(int count) {
        if (count == 0) {
            castPic(filePath, "image", "audiolive");
        } else {
            if (liveModel != null) {
                sendUploadImage(liveModel.id, imageId, imageUrl);
            }
        }
    }

    /**
     * Drops the view reference, so later callbacks that check for null skip the view.
     */
    public void clearCallback() {
        if (callback != null) {
            callback = null;
        }
    }

}
