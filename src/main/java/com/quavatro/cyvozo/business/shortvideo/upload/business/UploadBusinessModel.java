/*
 * Runs one short-video publish from start to end. It keeps only the files that exist on disk, asks
 * the server for one upload address per file, binds the addresses to the files by index and
 * uploads each file through CdnUploader. Once every file has settled, it retries a failed mp4 or
 * cover once and then dispatches the results; a successful mp4 leads to sendFeed when needSendFeed
 * is set. The asynchronous callbacks share uploadParam.entityList (each entity's uploadState and
 * retryCount), progress and subscriptions. Failures reported here end in reportFailure, which
 * notifies the listener, saves a backup, finishes the queue task and cancels subscriptions.
 */
package com.quavatro.cyvozo.business.shortvideo.upload.business;

import android.text.TextUtils;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContextUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.shortvideo.model.FeedCtrl;
import com.quavatro.cyvozo.business.shortvideo.upload.factory.UploadFactory;
import com.quavatro.cyvozo.business.shortvideo.upload.manager.CdnUploader;
import com.quavatro.cyvozo.business.shortvideo.upload.manager.UploadTaskQueue;
import com.quavatro.cyvozo.business.shortvideo.upload.entity.SendFeedResultEntity;
import com.quavatro.cyvozo.business.shortvideo.upload.entity.ShortVideoUploadFileEntity;
import com.quavatro.cyvozo.business.shortvideo.upload.entity.UploadAddressResultEntity;
import com.quavatro.cyvozo.business.shortvideo.upload.helper.ShortVideoUploadHelper;
import com.quavatro.cyvozo.business.shortvideo.upload.param.ShortVideoUploadParam;
import com.quavatro.cyvozo.common.helper.FileUtils2;
import com.quavatro.cyvozo.mechanism.network.Network;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackFeedPublish;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.ErrorReturnFunc;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BaseHttpResponse;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;
import com.quavatro.cyvozo.network.http.response.UploadResponse;
import com.quavatro.cyvozo.network.upload.UploadInfo;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

public class UploadBusinessModel implements UploadStarter {

    /**
     * Shares its simple name with the constructor's listener type from the callback package; this
     * one is the type setCallback installs, and it gets per-type progress and per-file outcomes.
     */
    public interface UploadCallback {

        /**
         * 某个类型的文件上传状态发生变化
         *
         * @param type     文件类型，"mp4"表示视频，"cover"表示封面
         * @param progress 0-100之间的值
         */
        public void onProgressChanged(String type, int progress);

        /**
         * 某个文件上传完成
         *
         * @param fileEntity
         */
        public void onFileUploaded(ShortVideoUploadFileEntity fileEntity);

        /**
         * 某个文件上传失败
         *
         * @param fileEntity
         */
        public void onFileFailed(ShortVideoUploadFileEntity fileEntity);
    }

    /**
     * Its entityList is replaced by checkFilesExist and its entries are mutated by the upload
     * callbacks, so the list order must match the order of the server's addresses.
     */
    private ShortVideoUploadParam uploadParam;//业务层参数

    /**
     * Gets onStart, onProgress, onFailure and onFeedPublished; every use is null-checked, so null
     * only silences these events.
     */
    private com.quavatro.cyvozo.business.shortvideo.upload.callback.UploadCallback listener;

    /**
     * Null until setCallback; events raised before it is set are not replayed, so set it before
     * start.
     */
    private UploadCallback callback;//供编辑界面视频|封面上传进度变化使用

    /**
     * Overall percent from 0 to 100, driven only by mp4 progress; cover events report the current
     * value unchanged.
     */
    private int progress = 0;

    /**
     * Holds the upload-token request. After unsubscribe, RxJava's CompositeSubscription
     * unsubscribes anything added later at once, so an instance cannot restart after a failure or
     * a published feed.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * Boxed, but only set from a boolean, so the unboxing in dispatchResults never sees null;
     * false ends the flow after the mp4 upload without publishing.
     */
    private Boolean needSendFeed = true;//是否需要发布feed，默认为true

    public UploadBusinessModel(ShortVideoUploadParam param, com.quavatro.cyvozo.business.shortvideo.upload.callback.UploadCallback listener) {
        uploadParam = param;
        this.listener = listener;
    }

    /**
     * onStart always comes first, so even a validation failure is preceded by it.
     */
    @Override
    public void start() {

        //上传开始
        if (null != listener) {
            listener.onStart(uploadParam);
        }
        // A false result means the failure has already been reported, so no token is requested.
        if (checkFilesExist()) {
            requestUploadToken();
        }
    }

    /**
     * @ 前置：检查传进的参数是否为空，mp4、封面是否存在
     * Returns false when it has reported the failure, so the upload goes no further.
     */
    public boolean checkFilesExist() {

        // A null param or an empty list fails at once with the no-resource message.
        if (null == uploadParam || CollectionUtils.isEmpty(uploadParam.entityList)) {

            String msg = AppContextUtils.getContext().getString(R.string.send_shortvideo_fail_no_resource);

            String logMsg = "checkFileExist:" + "shortVideoUploadParam or entityList is null";

            reportFailure(msg, logMsg);
            return false;
        } else {
            // Observable.from with no scheduler emits synchronously, so tmpList is complete before
            // it replaces entityList below.
            final List<ShortVideoUploadFileEntity> tmpList = new ArrayList<ShortVideoUploadFileEntity>();
            Observable.from(uploadParam.entityList)
                    .filter(new Func1<ShortVideoUploadFileEntity, Boolean>() {
                        @Override
                        public Boolean call(ShortVideoUploadFileEntity entity) {

                            // Missing files are dropped without any report. For example, [mp4
                            // present, cover missing] becomes [mp4] and the flow goes on.
                            return FileUtils2.isFile(entity.filePath);
                        }
                    })
                    .doOnNext(new Action1<ShortVideoUploadFileEntity>() {
                        @Override
                        public void call(ShortVideoUploadFileEntity entity) {
                            tmpList.add(entity);
                        }
                    })
                    .subscribe(new DefaultSubscriber("checkFileExist error!!!"));
            // The filtered list may be empty; requestUploadToken then reports the generic failure.
            uploadParam.entityList = tmpList;
        }
        return true;
    }

    /**
     * @ 流程：获取上传地址
     */
    public void requestUploadToken() {

        if (AppContextUtils.isDebug()) {

        }

        // Requires at least one mp4 entry whose file exists, as judged by the helper.
        if (null == uploadParam || CollectionUtils.isEmpty(uploadParam.entityList) || !ShortVideoUploadHelper.hasExistingMp4File(uploadParam)) {

            String msg = AppContextUtils.getContext().getString(R.string.send_shortvideo_fail);
            String logMsg = "getUploadToken:" + "shortVideoUploadParam or entityList is null";
            reportFailure(msg, logMsg);
        } else {
            Subscription subscription = FeedCtrl.getUploadToken(ShortVideoUploadHelper.buildFileInfoArray(uploadParam.entityList), null)
                    .filter(new Func1<ObjectResponse<String>, Boolean>() {
                        @Override
                        public Boolean call(ObjectResponse<String> rsp) {
                            // An empty payload reports failure, and the filter then drops the
                            // response so nothing below runs.
                            if (null == rsp || TextUtils.isEmpty(rsp.getData())) {//判断response返回的结果
                                if (AppContextUtils.isDebug()) {

                                }
                                String msg = AppContextUtils.getContext().getString(R.string.send_shortvideo_fail);
                                String logMsg = "upload token rsp is null";
                                reportFailure(msg, logMsg);
                            }
                            return null != rsp && !TextUtils.isEmpty(rsp.getData());
                        }
                    })
                    .map(new Func1<ObjectResponse<String>, UploadAddressResultEntity>() {
                        @Override
                        public UploadAddressResultEntity call(ObjectResponse<String> rsp) {
                            return ShortVideoUploadHelper.parseUploadAddressResult(rsp.getData());
                        }
                    })
                    .filter(new Func1<UploadAddressResultEntity, Boolean>() {
                        @Override
                        public Boolean call(UploadAddressResultEntity entity) {//判断response返回的解析结果
                            // A parsed result that is unsuccessful or has no addresses also
                            // reports failure and stops the chain.
                            if (null == entity || !entity.isSuccess() || CollectionUtils.isEmpty(entity.response)) {
                                if (AppContextUtils.isDebug()) {

                                }
                                String msg = AppContextUtils.getContext().getString(R.string.send_shortvideo_fail);
                                String logMsg = "UploadAddressResultEnity is null";
                                reportFailure(msg, logMsg);
                            }
                            return null != entity && entity.isSuccess() && !CollectionUtils.isEmpty(entity.response);
                        }
                    })
                    .doOnNext(new Action1<UploadAddressResultEntity>() {
                        @Override
                        public void call(UploadAddressResultEntity entity) {//进行mp4|封面与address的绑定
                            bindUploadAddresses(entity);
                        }

                        // Pairs entries by index: with [mp4, cover] and response [a0, a1], the mp4
                        // gets a0 and the cover gets a1. This relies on the server returning
                        // addresses in list order and at least as many as there are files.
                        private void bindUploadAddresses(UploadAddressResultEntity entity) {
                            int size = uploadParam.entityList.size();
                            for (int i = 0; i < size; i++) {
                                ShortVideoUploadFileEntity fileEntity = uploadParam.entityList.get(i);
                                fileEntity.uploadAddressEntity = entity.response.get(i);

                                // Resets to pending so dispatchResults waits for this file.
                                fileEntity.uploadState = 0;//0：未上传 、1：正在上传、 2：上传成功、 3：上传失败

                                uploadFile(fileEntity);
                            }
                        }
                    })
                    .subscribe(new DefaultSubscriber("UploadBusinessModel uploadCDNTask()"));

            // Kept so that reportFailure or a published feed can cancel the request.
            subscriptions.add(subscription);
        }
    }


    /**
     * @ 流程：上传文件（mp4、封面、包含2的任意组合）
     */
    public void uploadFile(final ShortVideoUploadFileEntity fileEntity) {
        // Taken per call, so a retry measures its own duration for the upload track.
        final long startUploadTime = System.currentTimeMillis();

        CdnUploader.getInstance()
                .uploadFile(new com.quavatro.cyvozo.network.upload.UploadCallback() {
                    @Override
                    public void onProgress(final UploadInfo uploadInfo) {
                        // 根据url更新进度
                        if (uploadParam.entityList != null) {
                            int size = uploadParam.entityList.size();
                            for (int i = 0; i < size; i++) {
                                ShortVideoUploadFileEntity entity = uploadParam.entityList.get(i);
                                // Maps the callback to a file by its address url; only the first
                                // match is updated, and the value goes on as the fraction that
                                // updateProgress scales by 100.
                                if (entity.uploadAddressEntity != null && uploadInfo.getUrl() != null && uploadInfo.getUrl().equals(entity.uploadAddressEntity.url)) {
                                    updateProgress(entity.type, uploadInfo.getProgress());
                                    break;
                                }
                            }
                        }
                    }

                    @Override
                    public void onFinish(final UploadResponse rspUpLoad) {
                        Observable.from(uploadParam.entityList)
                                .filter(new Func1<ShortVideoUploadFileEntity, Boolean>() {
                                    @Override
                                    public Boolean call(ShortVideoUploadFileEntity entity) {
                                        // Any finish counts as success for each entity whose
                                        // address url equals the finished request url.
                                        return entity.uploadAddressEntity != null && rspUpLoad.getUploadParam() != null && entity.uploadAddressEntity.url.equals(rspUpLoad.getUploadParam().requestUrl);
                                    }
                                })
                                .doOnNext(new Action1<ShortVideoUploadFileEntity>() {
                                    @Override
                                    public void call(ShortVideoUploadFileEntity entity) {
                                        markUploaded(entity);
                                    }

                                    private void markUploaded(ShortVideoUploadFileEntity entity) {
                                        long durationLong = System.currentTimeMillis() - startUploadTime;
                                        ShortVideoUploadHelper.reportUploadTrackAsync(uploadParam, entity, "", "", rspUpLoad.getUploadParam().requestUrl, durationLong);
                                        entity.uploadState = 2;
                                        // A fraction of 1 forces the mp4 progress to 100.
                                        updateProgress(entity.type, 1);
                                        // Runs after each settled file; it returns early while any
                                        // file is still pending.
                                        dispatchResults();
                                    }
                                })
                                .subscribe(new DefaultSubscriber("uploadCDNTask onFinish"));
                    }

                    @Override
                    public void onError(final UploadInfo uploadInfo, final String errorMsg, Exception e) {
                        Observable.from(uploadParam.entityList)
                                .filter(new Func1<ShortVideoUploadFileEntity, Boolean>() {
                                    @Override
                                    public Boolean call(ShortVideoUploadFileEntity entity) {
                                        // Matches failed files by the url carried in uploadInfo.
                                        return entity.uploadAddressEntity != null && uploadInfo != null && entity.uploadAddressEntity.url.equals(uploadInfo.getUrl());
                                    }
                                })
                                .doOnNext(new Action1<ShortVideoUploadFileEntity>() {
                                    @Override
                                    public void call(ShortVideoUploadFileEntity entity) {
                                        markFailed(entity);
                                    }

                                    private void markFailed(ShortVideoUploadFileEntity entity) {
                                        long durationLong = System.currentTimeMillis() - startUploadTime;
                                        ShortVideoUploadHelper.reportUploadTrackAsync(uploadParam, entity, "", errorMsg, uploadInfo.getUrl(), durationLong);
                                        // Marks the file failed; dispatchResults decides whether
                                        // to retry it.
                                        entity.uploadState = 3;
                                        if (AppContextUtils.isDebug()) {

                                        }
                                        dispatchResults();
                                    }
                                })
                                .subscribe(new DefaultSubscriber("uploadCDNTask onError"));
                    }

                }, fileEntity)
                .onErrorReturn(new ErrorReturnFunc<UploadResponse>() {
                    @Override
                    public UploadResponse handleError(Throwable throwable) {
                        // An error from the upload Observable itself is only logged and posted to
                        // Bugly; no uploadState changes and dispatchResults is not called.
                        Logger.error(throwable.getMessage());
                        CrashReport.postCatchedException(throwable);
                        return null;
                    }
                })
                .subscribe(new DefaultSubscriber("UploadBusinessModel handleGetUploadUrlResult()"));
    }

    /**
     * @ 流程：发布feed
     * @ 前提：文件上传成功、发布开关open
     */
    public void sendFeed() {

        // Without a network it reports failure with a separate message and sends nothing.
        if (!Network.isNetworkAvailable(AppContextUtils.getContext())) {
            reportFailure(AppContextUtils.getContext().getString(R.string.send_shortvideo_no_netword), "no internet");
        } else if (null != uploadParam) {
            // Formats as width*height, for example 720*1280.
            String upload_dpi = uploadParam.width + "*" + uploadParam.height;
            String original_dpi = "";
            // Left empty unless both original dimensions are positive.
            if (uploadParam.originalHeight > 0 && uploadParam.originalWidth > 0) {
                original_dpi = uploadParam.originalWidth + "*" + uploadParam.originalHeight;
            }

            String sendFeedContentJson = ShortVideoUploadHelper.buildUploadUrlJson(uploadParam.entityList);
            // The result reaches FeedSendCallback; the Observable is not added to subscriptions.
            Observable sendFeedObservable = FeedCtrl.sendFeed(sendFeedContentJson,
                    0,
                    "",
                    uploadParam.live_id,
                    ShortVideoUploadHelper.parseVideoFromCode(uploadParam.videoFrom),
                    ShortVideoUploadHelper.getMp4Md5(uploadParam.entityList),
                    uploadParam.title,
                    ShortVideoUploadHelper.getMp4Duration(uploadParam.entityList),
                    uploadParam.flag,
                    uploadParam.getTopicId(),
                    uploadParam.desc,
                    uploadParam.rawMd5,
                    uploadParam.rever,
                    uploadParam.color,
                    new FeedSendCallback(),
                    uploadParam.policy,
                    upload_dpi,
                    original_dpi,
                    uploadParam.origin_uid
            ).doOnNext(new Action1<ObjectResponse<SendFeedResultEntity>>() {
                @Override
                public void call(ObjectResponse<SendFeedResultEntity> sendFeedResultModelRspInkeDefault) {
                    onSendFeedResult(sendFeedResultModelRspInkeDefault);
                }

                private void onSendFeedResult(ObjectResponse<SendFeedResultEntity> rsp) {

                }
            });
            // This subscriber reports stream errors only to the crash reporter, not to listener.
            sendFeedObservable.subscribe(new DefaultSubscriber<ObjectResponse<SendFeedResultEntity>>("FeedCtrl.sendFeed()") {
                @Override
                public void onError(Throwable e) {
                    CrashReport.postCatchedException(e);
                }
            });
        }

    }

    /**
     * 说明：mp4(type为"mp4")的上传进度决定整体进度，并进行回调
     *
     * @param type
     * @param fraction
     */
    private synchronized void updateProgress(String type, float fraction) {
        if (type.equals("mp4")) {
            this.progress = (int) (fraction * 100);
        }

        // Clamps a fraction above 1 to 100.
        if (this.progress > 100)
            this.progress = 100;

        if (null != listener)
            listener.onProgress(progress);

        if (callback != null) {
            callback.onProgressChanged(type, progress);
        }
    }

    /**
     * 说明：失败时重试，全部结束后根据上传结果进行回调
     */
    private synchronized void dispatchResults() {
        // 如果有失败的，尝试重新上传
        for (ShortVideoUploadFileEntity entity : uploadParam.entityList) {
            // In list order, the first mp4 or cover in state 3 with retryCount 0 is reset and
            // uploaded again, and this call ends. Other types never retry.
            if ("mp4".equals(entity.type) || "cover".equals(entity.type)) {
                if (entity.uploadState == 3 && entity.retryCount < 1) { // 最多重试1次
                    entity.uploadState = 0;
                    entity.retryCount = entity.retryCount + 1;
                    uploadFile(entity);
                    return;
                }
            }
            // A pending file means not all files have settled, so results wait for a later call.
            if (entity.uploadState == 0) {
                return;
            }
        }
        // Trace: [mp4 done, cover failed twice] sends mp4 progress 100, publishes the feed if
        // needed and reports the cover through onFileFailed.
        for (ShortVideoUploadFileEntity entity : uploadParam.entityList) {
            if (entity.type.equals("mp4")) {
                // 视频上传结果
                if (entity.uploadState == 2) {// 视频上传完成
                    if (null != listener) {
                        progress = 100;
                        listener.onProgress(progress);
                    }
                    if (callback != null) {
                        callback.onFileUploaded(entity);
                        //上传结束
                        UploadTaskQueue.getInstance().onTaskFinished();
                    }

                    if (needSendFeed) {
                        // 视频上传完成，发feed
                        sendFeed();
                    }
                } else {// 视频上传最终失败
                    // reportFailure already finishes the queue task and cancels subscriptions.
                    reportFailure(AppContextUtils.getContext().getString(R.string.send_shortvideo_fail), "mp4 upload error");
                    if (callback != null) {
                        callback.onFileFailed(entity);
                        //上传失败
                        UploadTaskQueue.getInstance().onTaskFinished();
                    }
                }
            } else if (entity.type.equals("cover")) {
                // 封面上传结果
                if (entity.uploadState == 2) {// 封面上传成功
                    if (callback != null) {
                        callback.onFileUploaded(entity);
                    }
                } else {// 封面上传失败
                    if (callback != null) {
                        callback.onFileFailed(entity);
                    }
                }
            }
        }
    }

    /**
     * Runs in this order: notify listener, save a backup of uploadParam, finish the queue task,
     * cancel subscriptions, then send the failure track unless uploadParam is null. The logMsg
     * argument is not read here.
     */
    private void reportFailure(final String showMsg, final String logMsg) {
        if (null != listener) {
            listener.onFailure(showMsg);
        }
        UploadFactory.createBackupStore().saveBackup(uploadParam);
        UploadTaskQueue.getInstance().onTaskFinished();

        subscriptions.unsubscribe();
        if (null == uploadParam) {
            return;
        }

        TrackFeedPublish trackFeedPublish = new TrackFeedPublish();
        // Status 1 marks failure; FeedSendCallback sends 0 on success.
        trackFeedPublish.status = "1";
        trackFeedPublish.errmsg = showMsg;
        trackFeedPublish.feed_id = "";
        trackFeedPublish.duration_s = uploadParam.duration;
        trackFeedPublish.source = uploadParam.videoFrom;
        trackFeedPublish.topic_id = uploadParam.getTopicId();
        trackFeedPublish.res_id = uploadParam.res_id;
        trackFeedPublish.song_id = uploadParam.songid;
        trackFeedPublish.tiezhi_id = joinUnique(uploadParam.sticker);
        trackFeedPublish.title = uploadParam.title;
        trackFeedPublish.text = joinUnique(uploadParam.caption);
        trackFeedPublish.is_speed = "0";
        trackFeedPublish.is_filter = uploadParam.useFilter;
        // is_effect_filter is 1 only when visual_effect is non-empty; is_speed and is_effect_time
        // are always 0.
        if (TextUtils.isEmpty(uploadParam.visual_effect)) {
            trackFeedPublish.is_effect_filter = "0";
        } else {
            trackFeedPublish.is_effect_filter = "1";
        }
        trackFeedPublish.is_effect_time = "0";
        Trackers.sendTrackData(trackFeedPublish);
    }

    /**
     * Passed to FeedCtrl.sendFeed; a successful publish ends the flow here, and every other
     * outcome goes to reportFailure.
     */
    private class FeedSendCallback implements HttpCallback {


        @Override
        public void onSuccess(BaseHttpResponse result) {
            handleSendFeedResult((ObjectResponse) result);
        }

        public void handleSendFeedResult(ObjectResponse<SendFeedResultEntity> rsp) {
            // Success needs the success flag, data and a non-null feed; anything else is treated
            // as failure.
            if (null != rsp && rsp.success && null != rsp.getData() && null != rsp.getData().feed) {
                SendFeedResultEntity model = rsp.getData();
                // 上报feed发布成功
                TrackFeedPublish trackFeedPublish = new TrackFeedPublish();
                trackFeedPublish.status = "0";
                trackFeedPublish.errmsg = "";
                trackFeedPublish.feed_id = "" + model.feed.feedId;
                trackFeedPublish.duration_s = uploadParam.duration;
                trackFeedPublish.source = uploadParam.videoFrom;
                trackFeedPublish.topic_id = uploadParam.getTopicId();
                trackFeedPublish.res_id = uploadParam.res_id;
                trackFeedPublish.song_id = uploadParam.songid;
                trackFeedPublish.tiezhi_id = joinUnique(uploadParam.sticker);
                trackFeedPublish.title = uploadParam.title;
                trackFeedPublish.text = joinUnique(uploadParam.caption);
                // Unlike the failure track, this one carries is_save and the real feed_id.
                trackFeedPublish.is_save = uploadParam.isSave;
                trackFeedPublish.is_speed = "0";
                trackFeedPublish.is_filter = uploadParam.useFilter;
                if (TextUtils.isEmpty(uploadParam.visual_effect)) {
                    trackFeedPublish.is_effect_filter = "0";
                } else {
                    trackFeedPublish.is_effect_filter = "1";
                }
                trackFeedPublish.is_effect_time = "0";
                Trackers.sendTrackData(trackFeedPublish);

                if (null != listener) {
                    listener.onFeedPublished(model.feed);
                }

                //发送feed成功之后   处理已经发送成功的文件
                ShortVideoUploadHelper.processUploadedFiles(uploadParam.entityList, model.feed.uid, model.feed.feedId);

                //上传成功
                UploadTaskQueue.getInstance().onTaskFinished();

                // Cancels the token subscription so the model is finished.
                subscriptions.unsubscribe();
            } else {

                String msg = AppContextUtils.getContext().getString(R.string.send_shortvideo_fail);
                String logMsg = "send feed rsp is null";
                reportFailure(msg, logMsg);
            }
        }

        @Override
        public void onFail(int code, String errorMsg) {

            String msg = AppContextUtils.getContext().getString(R.string.send_shortvideo_fail);
            if (!TextUtils.isEmpty(errorMsg)) {
                // A non-empty server message is formatted into the reason string; otherwise the
                // generic text is used.
                msg = String.format(AppContextUtils.getString(R.string.send_shortvideo_fail_with_reason), errorMsg);
            }

            String logMsg = "send feed error:" + "code=" + code + ", msg=" + errorMsg;

            reportFailure(msg, logMsg);
        }
    }

    /**
     * Splits on commas and keeps the first occurrence of each part in order, adding a trailing
     * comma. For example, "a,b,a" becomes "a,b,", and "a,,b" becomes "a,,b,". An empty or null
     * input gives null.
     */
    private static String joinUnique(String data) {
        String result = "";
        if (TextUtils.isEmpty(data)) {
            result = null;
        } else {
            ArrayList<String> tmp = new ArrayList<String>();
            String[] array = data.split(",");
            for (int index = 0; index < array.length; index++) {
                if (!tmp.contains(array[index])) {
                    tmp.add(array[index]);
                    result += array[index] + ",";
                }
            }
        }
        return result;
    }

    /**
     * Read only when the mp4 result is dispatched, so set it before the upload ends.
     */
    public void setNeedSendFeed(boolean isNeedSeedFeed) {
        this.needSendFeed = isNeedSeedFeed;
    }

    public void setCallback(UploadCallback callBack) {
        this.callback = callBack;
    }
}
