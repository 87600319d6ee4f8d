/*
 * Packs the app's logs into a file and uploads it to a CDN, reporting where it went. Three
 * triggers start it: a shake (which also shows a progress dialog), an EventBus TaskInfo event
 * carrying a task id, or a JsonPayload event handed to Recorder. Each trigger stores taskId and
 * logFile, then posts startUpload to the main thread. startUpload fetches an upload token, pairs
 * each returned address with an entity by index, and hands each entity to CdnUploader. The upload
 * callbacks find their entity by URL, update the dialog and call reportResult. reportResult either
 * sends a tracking event or shows the link, depending on whether a dialog is visible.
 */
package com.quavatro.cyvozo.mechanism.recorder;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.GlobalContext;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.base.utils.json.JsonUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.base.utils.log.recorder.FileAppender;
import com.quavatro.cyvozo.base.utils.log.recorder.LogRecorder;
import com.quavatro.cyvozo.base.utils.log.recorder.Recorder;
import com.quavatro.cyvozo.business.shortvideo.model.FeedCtrl;
import com.quavatro.cyvozo.business.shortvideo.upload.manager.CdnUploader;
import com.quavatro.cyvozo.business.shortvideo.upload.entity.ShortVideoUploadFileEntity;
import com.quavatro.cyvozo.business.shortvideo.upload.entity.UploadAddressResultEntity;
import com.quavatro.cyvozo.business.shortvideo.upload.helper.ShortVideoUploadHelper;
import com.quavatro.cyvozo.business.shortvideo.upload.param.ShortVideoUploadParam;
import com.quavatro.cyvozo.mechanism.recorder.model.LogReportModel;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackPushIssueResult;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.ErrorReturnFunc;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;
import com.quavatro.cyvozo.network.http.response.UploadResponse;
import com.quavatro.cyvozo.network.upload.UploadCallback;
import com.quavatro.cyvozo.network.upload.UploadInfo;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

/**
 * 客户端通过摇一摇或者推送触发日志压缩，然后上传到CDN服务器
 */

public class LogUploader {
    private final String tag = "LogUploader";
    /**
     * Used as the entity type, which is what updateProgress receives back through the upload
     * callbacks.
     */
    private final String logType = "log";
    /**
     * Written by the export or command callbacks just before startUpload is posted, and read by
     * buildEntityList. A later trigger overwrites it.
     */
    private File logFile;
    /**
     * Shared between startUpload and the asynchronous upload callbacks, which walk its entityList
     * to find the entity matching a URL.
     */
    private ShortVideoUploadParam uploadParam;
    private ShakeShake shaker;
    /**
     * Used only for the delayed dismiss. It is bound to the main looper, so the dismiss runs on
     * the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Non-null only for shake-triggered uploads. reportResult uses it to choose between a tracking
     * event and on-screen feedback.
     */
    private LogUploadDialog dialog;
    /**
     * The id attached to the uploaded entity and to every report. Each trigger replaces it, so
     * overlapping uploads report the latest id.
     */
    private String taskId;

    public LogUploader() {

    }

    /**
     * The holder class is initialised on the first call, so the instance is created lazily and the
     * JVM makes that creation thread-safe.
     */
    public static LogUploader getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * The isRegistered check keeps repeated calls from registering twice, which EventBus would
     * reject.
     */
    public void register() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        Logger.init();
    }

    public void startShakeListening(Context context) {
        // The listener keeps only a weak reference to the context. Each shake first checks that
        // the context is still alive and, for an activity, not finishing, before building a dialog
        // on it.
        final WeakReference<Context> reference = new WeakReference<>(context);
        if (reference.get() == null) return;
        shaker = new ShakeShake(reference.get());
        shaker.start();
        shaker.setOnShakeListener(new ShakeShake.ShakeListener() {
            @Override
            public void onShake() {
                if (reference.get() == null || (reference.get() instanceof Activity && ((Activity) reference.get()).isFinishing()))
                    return;
                // A fresh dialog is created per shake and a timestamp in milliseconds becomes the
                // task id, for example "1700000000000".
                dialog = new LogUploadDialog(reference.get());
                uploadLatestLog(String.valueOf(System.currentTimeMillis()));
            }
        });
    }

    /**
     * Stops shake detection and closes any open dialog. After this, reportResult falls back to
     * tracking events until a new shake creates a dialog.
     */
    public void release() {
        if (shaker != null) {
            shaker.stop();
            shaker = null;
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * An EventBus subscriber by naming convention, delivered on the main thread. It uploads under
     * the task id carried by the event.
     */
    public void onEventMainThread(TaskInfo event) {
        Logger.info("LogUploadertestPush onEventMainThread");
        uploadLatestLog(event.taskId);
    }

    /**
     * A JSON command runs under a generated millisecond task id rather than one from the event.
     */
    public void onEventMainThread(JsonPayload event) {
        uploadLogJson(String.valueOf(System.currentTimeMillis()), event.json);
    }

    private void uploadLogJson(String taskId, String json) {
        this.taskId = taskId;
        // Recorder may call back with a file to upload, a plain result or an error. The result and
        // error are reported directly with status 0 or 1 and no upload.
        Recorder.handleCommand(json, new FileAppender.Callback() {
            @Override
            public void onFileCreated(File file) {
                logFile = file;
                // The callback may arrive off the main thread. startUpload shows a dialog and
                // toasts, so it is posted to the main looper.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        startUpload();
                    }
                });
            }

            @Override
            public void onResult(String info) {
                reportResult(0, info);
            }

            @Override
            public void onError(Exception e) {
                reportResult(1, String.valueOf(e));
            }
        });
    }

    /**
     * A second main-looper handler, static, used only to hop back onto the UI thread before
     * startUpload.
     */
    static private Handler mainHandler = new Handler(Looper.getMainLooper());

    public void uploadLatestLog(String taskId) {
        this.taskId = taskId;
        Logger.exportLogs(new LogRecorder.ExportCallback() {
            @Override
            public void onExported(File zipped) {
                // The exported zip goes through LogPacker before upload, and logFile holds the
                // packed result, not the raw export.
                logFile = LogPacker.packLogs(zipped);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        startUpload();
                    }
                });
            }
        });
    }

    private void startUpload() {
        uploadParam = createUploadParam();
        // An empty entity list means logFile did not exist on disk. The user gets a toast and
        // nothing is uploaded or reported.
        if (uploadParam == null || CollectionUtils.isEmpty(uploadParam.entityList)) {
            ToastUtils.show("日志文件不存在！");
        } else {
            // Shaking is paused while an upload is in flight. It is restarted on upload error, on
            // a failed request, or five seconds after a report via scheduleDismiss.
            if (null != shaker) {
                shaker.stop();
            }
            if (dialog != null) {
                dialog.show();
            }
            // The token request sends file info built from the entities. Steps after it run only
            // when the response data is non-empty and parses to a successful result with a
            // non-empty address list. Otherwise the chain ends silently after logging.
            Subscription getUploadTokenSubscription = FeedCtrl.getUploadToken(ShortVideoUploadHelper.buildFileInfoArray(
                    uploadParam.entityList), null)
                    .filter(new Func1<ObjectResponse<String>, Boolean>() {
                        @Override
                        public Boolean call(ObjectResponse<String> res) {
                            if (res == null || TextUtils.isEmpty(res.getData())) {
                                Logger.info("LogUploadergetUploadToken error!!!");
                            }
                            return res != null && !TextUtils.isEmpty(res.getData());
                        }
                    })
                    .map(new Func1<ObjectResponse<String>, UploadAddressResultEntity>() {
                        @Override
                        public UploadAddressResultEntity call(ObjectResponse<String> res) {
                            Logger.info("LogUploaderresolveUploadJson");
                            return ShortVideoUploadHelper.parseUploadAddressResult(res.getData());
                        }
                    })
                    .filter(new Func1<UploadAddressResultEntity, Boolean>() {
                        @Override
                        public Boolean call(UploadAddressResultEntity result) {
                            if (result == null || !result.isSuccess() ||
                                    CollectionUtils.isEmpty(result.response)) {
                                Logger.info("LogUploaderUploadAddressResultEntity error!!!");
                            }
                            return result != null && result.isSuccess() &&
                                    !CollectionUtils.isEmpty(result.response);
                        }
                    })
                    .doOnNext(new Action1<UploadAddressResultEntity>() {
                        @Override
                        public void call(UploadAddressResultEntity result) {
                            // Addresses pair with entities by position: entity i gets
                            // response.get(i). So the response needs at least as many entries as
                            // entityList, which here holds at most one log file.
                            int count = uploadParam.entityList.size();
                            for (int i = 0; i < count; i++) {
                                ShortVideoUploadFileEntity entity = uploadParam.entityList.get(i);
                                entity.uploadAddressEntity = result.response.get(i);
                                entity.uploadState = 0;
                                uploadCdnFile(entity);
                            }
                        }
                    }).subscribe(new DefaultSubscriber("UploadBusinessModel uploadCDNTask()"));

            // The token subscription is kept in the composite set. The per-file uploads subscribed
            // in uploadCdnFile are not.
            subscriptions.add(getUploadTokenSubscription);
        }
    }

    /**
     * 上传到CDN
     */
    private void uploadCdnFile(final ShortVideoUploadFileEntity entity) {

        Logger.info("LogUploaderuploadCDNTask" +
                "---type=" + entity.type +
                ", state=" + entity.uploadState +
                ", filePath=" + entity.filePath +
                ", length=" + entity.length +
                ", base64=" + entity.base64);

        // Callbacks identify their entity by comparing URLs with each entity's assigned upload
        // address, because the callback itself carries no entity reference.
        CdnUploader.getInstance().uploadFile(new UploadCallback() {
            @Override
            public void onProgress(UploadInfo uploadInfo) {
                // Only the first entity whose address URL equals the progress URL is updated.
                // Progress for an unknown URL is ignored.
                if (uploadParam.entityList != null) {
                    int count = uploadParam.entityList.size();
                    for (int i = 0; i < count; i++) {
                        ShortVideoUploadFileEntity item = uploadParam.entityList.get(i);
                        if (item.uploadAddressEntity != null &&
                                uploadInfo.getUrl() != null && uploadInfo.getUrl().equals(item.uploadAddressEntity.url)) {
                            updateProgress(item.type, uploadInfo.getProgress());
                            break;
                        }
                    }
                }
            }

            @Override
            public void onFinish(final UploadResponse rspUpLoad) {
                // On finish, each entity whose address URL equals the response's request URL is
                // marked with state 2 and shown at 100%. A success is reported with that URL as
                // content, which becomes the copied download link.
                Observable
                        .from(uploadParam.entityList)
                        .filter(new Func1<ShortVideoUploadFileEntity, Boolean>() {
                            @Override
                            public Boolean call(ShortVideoUploadFileEntity uploadFileEntity) {

                                return uploadFileEntity.uploadAddressEntity != null &&
                                        rspUpLoad.getUploadParam() != null &&
                                        uploadFileEntity.uploadAddressEntity.url.equals(rspUpLoad.getUploadParam().requestUrl);
                            }
                        })
                        .doOnNext(new Action1<ShortVideoUploadFileEntity>() {
                            @Override
                            public void call(ShortVideoUploadFileEntity uploadFileEntity) {
                                uploadFileEntity.uploadState = 2;
                                updateProgress(uploadFileEntity.type, 1);
                                reportResult(0, rspUpLoad.getUploadParam().requestUrl);
                            }
                        })
                        .subscribe(new DefaultSubscriber("uploadCDNTask onFinish"));
            }

            @Override
            public void onError(final UploadInfo uploadInfo, String error, Exception ex) {
                // Shake detection resumes as soon as an upload fails, before the failure is
                // reported.
                if (null != shaker) {
                    shaker.start();
                }
                // Each entity matching the failed URL gets state 3, and a failure is reported with
                // its address URL as content.
                Observable
                        .from(uploadParam.entityList)
                        .filter(new Func1<ShortVideoUploadFileEntity, Boolean>() {
                            @Override
                            public Boolean call(ShortVideoUploadFileEntity uploadFileEntity) {
                                return uploadFileEntity.uploadAddressEntity != null &&
                                        uploadInfo != null &&
                                        uploadFileEntity.uploadAddressEntity.url.equals(uploadInfo.getUrl());
                            }
                        })
                        .doOnNext(new Action1<ShortVideoUploadFileEntity>() {
                            @Override
                            public void call(ShortVideoUploadFileEntity uploadFileEntity) {
                                uploadFileEntity.uploadState = 3;
                                reportResult(1, uploadFileEntity.uploadAddressEntity.url);
                            }
                        })
                        .subscribe(new DefaultSubscriber("uploadCDNTask onError"));
            }

        }, entity)
                .onErrorReturn(new ErrorReturnFunc<UploadResponse>() {
                    @Override
                    public UploadResponse handleError(Throwable throwable) {
                        // A thrown upload error also resumes shaking and is sent to the crash
                        // reporter. Returning null hands the subscriber a null response instead of
                        // an error.
                        if (null != shaker) {
                            shaker.start();
                        }
                        CrashReport.postCatchedException(throwable);
                        return null;
                    }
                })
                .subscribe(new DefaultSubscriber("UploadBusinessModel handleGetUploadUrlResult()"));
    }

    private ShortVideoUploadParam createUploadParam() {
        // The list is rebuilt from logFile on every start, so it reflects the file from the latest
        // trigger.
        ShortVideoUploadParam param = new ShortVideoUploadParam("1");
        param.entityList = buildEntityList();
        return param;
    }

    private List<ShortVideoUploadFileEntity> buildEntityList() {
        List<ShortVideoUploadFileEntity> modelList = new ArrayList<>();

        // When the file is missing, the list stays empty, and startUpload treats that as "log file
        // does not exist".
        if (logFile.exists()) {
            ShortVideoUploadFileEntity logFileEntity = new ShortVideoUploadFileEntity();

            logFileEntity.filePath = logFile.getAbsolutePath();
            logFileEntity.type = logType;
            logFileEntity.length = logFile.length();
            logFileEntity.task = taskId;

            // Checksums are filled from the file itself after path, length and task id are set.
            ShortVideoUploadHelper.fillFileChecksums(logFileEntity, logFile);
            modelList.add(logFileEntity);
        }
        return modelList;
    }

    /**
     * Converts a 0..1 fraction to a whole percent by truncation and caps it at 100, for example
     * 0.456 gives 45 and shows "45%", and 1.2 gives 120, capped to "100%". The log line records
     * the value before capping.
     */
    private synchronized void updateProgress(String type, float progress) {
        int uploaded = (int) (progress * 100);
        Logger.info("LogUploadertype=%s, progress=%s, uploadProgress=%s", type, progress, uploaded);
        uploaded = uploaded > 100 ? 100 : uploaded;
        if (null != dialog) {
            dialog.setProgress(uploaded + "%");
        }
    }

    private void reportResult(int status, String content) {
        Logger.info("LogUploaderuploadCDNTask report status:%s taskid:%s content:%s", status, taskId, content);
        // A tracking event is sent only when no dialog is showing, which covers push and command
        // triggers. Shake uploads with a visible dialog show their result on screen instead.
        if (null == dialog || !dialog.isShowing()) {
            TrackPushIssueResult issueResult = new TrackPushIssueResult();
            LogReportModel result = new LogReportModel();

            result.status = status;
            result.content = content;
            result.taskid = taskId;
            issueResult.result = JsonUtils.toJson(result);
            Trackers.sendTrackData(issueResult);
        }

        if (null != dialog) {
            // Status 0 is success. The content, a URL or result text, is copied to the clipboard
            // and shown in the dialog with a note that it was copied. Any other status shows an
            // upload-failed message.
            if (0 == status) {
                ClipboardManager clip = (ClipboardManager) GlobalContext.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
                clip.setPrimaryClip(ClipData.newPlainText("text", content));

                dialog.hideIcon();
                dialog.setContent("上传成功,下载地址：\n" + content);
                dialog.setProgress("已复制到剪贴板");
            } else {
                dialog.setProgress("上传失败");
            }
            scheduleDismiss();
        }
    }

    private void scheduleDismiss() {
        // After 5000 ms this re-enables shaking and dismisses and clears the dialog, so the next
        // shake can start a new upload.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (null != shaker) {
                    shaker.start();
                }
                if (null != dialog) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        }, 5000);
    }

    private static final class SingletonHolder {
        private static final LogUploader instance = new LogUploader();
    }
}
