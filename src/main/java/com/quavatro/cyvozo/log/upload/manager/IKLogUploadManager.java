/*
 * Zips every file under the given log directories into one temporary archive and uploads it. A
 * shake-triggered mode shows a progress dialog, while upload() runs the same pipeline and reports
 * through a completion callback. Work flows zipAndUpload → collectFiles → zipFiles →
 * startUploadTask, which requests upload URLs using the archive's size and digest and parses them;
 * uploadToCdn then sends the file and reports progress, success or failure. Zipping runs on the
 * caller's thread or a background thread, but dialog updates, toasts, clipboard writes and
 * listener calls made during an upload are posted to mainHandler. The singleton's fields (dialog,
 * listener, shake detector, pending file list) are shared by all uploads.
 */
package com.quavatro.cyvozo.log.upload.manager;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.quavatro.cyvozo.json.SafeJsonUtils;
import com.quavatro.cyvozo.base.utils.io.IoUtils;
import com.quavatro.cyvozo.log.upload.digest.FileDigest;
import com.quavatro.cyvozo.log.upload.digest.PathUtils;
import com.quavatro.cyvozo.log.upload.model.ReqUploadUrlModel;
import com.quavatro.cyvozo.log.upload.model.ReqUploadUrlParamEntity;
import com.quavatro.cyvozo.log.upload.model.UploadFileModel;
import com.quavatro.cyvozo.log.upload.model.UploadUrlEntity;
import com.quavatro.cyvozo.log.upload.model.UploadUrlFormEntity;
import com.quavatro.cyvozo.log.upload.model.UploadUrlHeaderEntity;
import com.quavatro.cyvozo.log.upload.model.UploadUrlResultEntity;
import com.quavatro.cyvozo.log.upload.shake.IKShakeShake;
import com.quavatro.cyvozo.log.upload.ui.IKLogUploadDialog;
import com.quavatro.cyvozo.network.builder.URLBuilder;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.ErrorMapper;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.RequestSender;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.BeanResponse;
import com.quavatro.cyvozo.network.http.response.UploadResponse;
import com.quavatro.cyvozo.network.upload.UploadCallback;
import com.quavatro.cyvozo.network.upload.UploadInfo;
import com.quavatro.cyvozo.network.upload.UploadWorker;
import com.quavatro.cyvozo.network.upload.param.ReqUploadParam;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

public class IKLogUploadManager {
    /**
     * Reports the outcome of zipFiles synchronously, on the thread that called it; at most one of
     * the two methods runs per call.
     */
    public interface ZipListener {
        void onZipSuccess(File zip);

        void onZipFailure(Exception e);
    }

    /**
     * Bound to the main looper, so posts from background threads and upload callbacks land on the
     * UI thread; release() clears every pending post, including the delayed dialog dismissal.
     */
    private Handler mainHandler;
    /**
     * Holds each upload-URL request subscription started by startUploadTask.
     */
    private CompositeSubscription subscriptions;
    /**
     * Set only in enableShakeUpload; toasts are skipped while it is null, so uploads started only
     * through upload() show none.
     */
    private Context appContext;
    private IKShakeShake shakeDetector;

    /**
     * Created eagerly when the class loads; the private constructor keeps it the only instance.
     */
    private static final IKLogUploadManager instance = new IKLogUploadManager();
    /**
     * Created on each shake and left assigned after dismissal, so later result posts still reach
     * it until release() clears it.
     */
    private IKLogUploadDialog uploadDialog;
    /**
     * Consumed once: showUploadResult invokes it and then nulls it, so one upload() call gets one
     * callback.
     */
    private UploadListener uploadListener;
    /**
     * Shared accumulator that collectFiles fills recursively; zipAndUpload clears it before each
     * top-level directory and copies it out right after.
     */
    private ArrayList<File> pendingFiles;

    /**
     * Result codes for showUploadResult; showErrorToast reuses 0 to mean the archive could not be
     * built and 1 to mean an upload failed.
     */
    private final int statusSuccess = 0;
    private final int statusFailure = 1;

    public static IKLogUploadManager getInstance() {
        return instance;
    }

    /**
     * Called on the main thread with the uploaded file's URL on success, the failing upload URL
     * when the file transfer fails, or an empty string when the URL request fails.
     */
    public interface UploadListener {
        void onUploadComplete(String url);
    }

    private IKLogUploadManager() {
        mainHandler = new Handler(Looper.getMainLooper());
        subscriptions = new CompositeSubscription();
        pendingFiles = new ArrayList<>();
    }

    /**
     * Registers a shake listener that, on each shake, stops detection, opens a progress dialog
     * (default theme when themeId is 0) and uploads logPaths on a new thread; detection restarts
     * when the dialog is dismissed. The context is held weakly so the listener does not keep it
     * reachable.
     */
    public void enableShakeUpload(Context context, String bizName, String uid, ArrayList<String> logPaths,
            final int themeId) {
        appContext = context.getApplicationContext();

        final WeakReference<Context> reference = new WeakReference<Context>(context);

        if (reference.get() != null) {
            shakeDetector = new IKShakeShake(reference.get());
            shakeDetector.start();
            shakeDetector.setOnShakeListener(new IKShakeShake.OnShakeListener() {
                @Override
                public void onShake() {
                    // Shakes after the context is collected or while its Activity is finishing are
                    // ignored, so no dialog is created for it.
                    if (reference.get() == null || (reference.get() instanceof Activity &&
                            ((Activity) reference.get()).isFinishing())) {
                        return;
                    }

                    // Detection stays off while the dialog is up; the dismiss listener below turns
                    // it back on.
                    if (shakeDetector != null) {
                        shakeDetector.stop();
                    }

                    if (themeId == 0) {
                        uploadDialog = new IKLogUploadDialog(reference.get());
                    } else {
                        uploadDialog = new IKLogUploadDialog(reference.get(), themeId);
                    }

                    uploadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (shakeDetector != null) {
                                shakeDetector.start();
                            }
                        }
                    });

                    // Zipping and hashing are synchronous file I/O, so they run on this new thread
                    // rather than the shake callback's thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            uploadLogs(reference.get(), bizName, uid, logPaths);
                        }
                    }).start();
                }
            });
        }
    }

    /**
     * Cancels pending main-thread posts, stops shake detection and dismisses the dialog; after
     * this, enableShakeUpload must be called again for shake uploads.
     */
    public void release() {
        mainHandler.removeCallbacksAndMessages(null);

        if (shakeDetector != null) {
            shakeDetector.stop();
            shakeDetector = null;
        }

        if (uploadDialog != null) {
            uploadDialog.dismiss();
            uploadDialog = null;
        }
    }

    /**
     * Zips and hashes on the calling thread, then reports the result through uploadListener. The
     * task id is the business name plus the current epoch millis: bizName "app" at 12345 ms gives
     * "app/12345".
     */
    public void upload(Context context, String bizName, String uid, ArrayList<String> logPaths,
            UploadListener uploadListener) {
        String taskId = bizName + "/" + String.valueOf(System.currentTimeMillis());

        // Stored before zipping so a result from this run reaches it; a later call replaces it,
        // and uploadLogs passes null.
        this.uploadListener = uploadListener;
        zipAndUpload(context.getApplicationContext(), taskId, uid, logPaths);
    }

    private void uploadLogs(Context context, String bizName, String uid, ArrayList<String> logPaths) {
        upload(context, bizName, uid, logPaths, null);
    }

    /**
     * Returns without any callback when paths is null. Only existing directories in paths are
     * collected, so plain file paths are skipped. The archive always goes to the fixed
     * uploadTemp.zip in the PathUtils directory and is overwritten on each run.
     */
    private void zipAndUpload(final Context context, final String taskId, final String uid,
            final ArrayList<String> paths) {
        if (paths == null) return;

        // Records the uid in the process-wide UploadParams before any request is built.
        UploadParams.getInstance().setUid(uid);

        String zipPath = PathUtils.getDirPath(context) + File.separator + "uploadTemp.zip";
        final File zip = new File(zipPath);
        // A creation failure is only printed; zipFiles then reports any write failure through
        // onZipFailure.
        if (!zip.exists()) {
            try {
                zip.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        ArrayList<File> list = new ArrayList<>();

        for (String path : paths) {
            File f = new File(path);
            if (f.exists() && f.isDirectory()) {
                // The list collectFiles returns is pendingFiles itself, so it is cleared for each
                // directory and copied with addAll before the next clear.
                pendingFiles.clear();
                ArrayList<File> logs = collectFiles(path);
                if (logs != null) {
                    list.addAll(logs);
                }
            }
        }

        // No auto-delete: the archive must outlive this call, because the upload started by
        // startUploadTask reads it after zipFiles returns.
        zipFiles(zip, list, false, new ZipListener() {
            @Override
            public void onZipSuccess(File localZip) {
                startUploadTask(context, taskId, localZip, uid);
            }

            @Override
            public void onZipFailure(Exception e) {
                // Code 0 here selects the compression-failure toast, which also dismisses the
                // dialog; shake detection is then restarted.
                showErrorToast(statusSuccess);

                if (shakeDetector != null) {
                    shakeDetector.start();
                }
            }
        });
    }

    /**
     * Walks the directory tree depth-first and adds every regular file to pendingFiles; recursive
     * calls ignore their return value because they fill the same list. For an existing directory
     * it returns the shared list, not a copy; it returns null for an empty path or a
     * non-directory, and it skips any directory whose listing is null.
     */
    private ArrayList<File> collectFiles(String path) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);

            if (file.exists() && file.isDirectory()) {
                File[] children = file.listFiles();

                if (children != null) {
                    for (int i = 0; i < children.length; i++) {
                        File childFile = children[i];
                        if (childFile.isDirectory()) {
                            String childPath = childFile.getAbsolutePath();
                            collectFiles(childPath);
                        } else if (childFile.isFile()) {
                            pendingFiles.add(childFile);
                        }
                    }
                }

                return pendingFiles;
            }
        }

        return null;
    }

    /**
     * 压缩文件
     *
     * @param zippedFile
     * @param appendFiles
     * @param autoDeleteOldZip
     * @param zipFileListener
     */
    public void zipFiles(File zippedFile, Iterable<File> appendFiles, boolean autoDeleteOldZip,
            final ZipListener zipFileListener) {
        // Writes each file as one entry named by an index counter plus the base name, so
        // /logs/a/app.log then /logs/b/app.log become 1_app.log and 2_app.log and equal names stay
        // distinct. The counter only advances when the path has a slash. Any IOException closes
        // the stream quietly and reports onZipFailure. On success the stream is finished and
        // closed before onZipSuccess, and autoDeleteOldZip deletes the archive only after that
        // callback returns.
        ZipOutputStream zos = null;
        try {
            zos = new ZipOutputStream(new FileOutputStream(zippedFile));

            int i = 1;
            for (File sourceFile : appendFiles) {
                String entryName = sourceFile.getAbsolutePath();
                int position = entryName.lastIndexOf("/");
                if (position != -1) {
                    entryName = i++ + "_" + entryName.substring(position + 1);
                }

                zos.putNextEntry(new ZipEntry(entryName));

                // Each source stream is closed in finally, so a failed copy does not leave it open
                // when the outer catch runs.
                FileInputStream in = new FileInputStream(sourceFile);
                try {
                    copyStream(in, zos);
                } finally {
                    in.close();
                }
                zos.closeEntry();
            }

            zos.finish();
            zos.close();
            if (zipFileListener != null) {
                zipFileListener.onZipSuccess(zippedFile);
            }

            if (autoDeleteOldZip) {
                deleteFile(zippedFile);
            }

        } catch (IOException ex) {
            IoUtils.closeQuietly(zos);

            if (zipFileListener != null) {
                zipFileListener.onZipFailure(ex);
            }

            ex.printStackTrace();
        }
    }

    /**
     * Copies until end of stream in 2048-byte chunks; neither stream is closed, because the caller
     * owns both.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[2048];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * Best effort: a failed delete is only logged, and any exception is swallowed.
     */
    public static void deleteFile(File file) {
        try {
            if (!file.delete()) {
                Log.w("Uploader", "delete file failed, file = " + file);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Runs on the zipping thread. It posts the dialog show, builds one "log" file model with the
     * archive's size, digest and task id, then asks the server for upload URLs. The rx chain drops
     * empty or unsuccessful responses after posting a failure toast and result; for a good
     * response it pairs response entry i with file i and starts that file's CDN upload.
     */
    private void startUploadTask(final Context context, final String taskId, File zip, final String uid) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (uploadDialog != null) {
                    uploadDialog.show();
                }
            }
        });

        final ReqUploadUrlModel reqUploadUrlModel = new ReqUploadUrlModel();
        final UploadFileModel uploadFileModel = new UploadFileModel();
        uploadFileModel.filePath = zip.getAbsolutePath();
        uploadFileModel.type = "log";
        // Length and digest are read now, before the asynchronous upload, so they describe the
        // archive as just written.
        uploadFileModel.length = zip.length();
        uploadFileModel.task = taskId;

        reqUploadUrlModel.uid = uid;

        // Must run before buildUploadJson, which sends model.base64 as the "md5" field.
        fillFileMd5(uploadFileModel, zip);

        ArrayList<UploadFileModel> list = new ArrayList<>();
        list.add(uploadFileModel);
        reqUploadUrlModel.entityList = list;

        Subscription subscription = requestUploadToken(context, buildUploadJson(reqUploadUrlModel.entityList), null)
                .filter(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return isNonEmptyResponse((BeanResponse<String>) o);
                    }

                    // Side effect inside the filter: a null response or an empty body posts the
                    // failure toast and a failed result with empty content before the item is
                    // dropped.
                    public Boolean isNonEmptyResponse(BeanResponse<String> rsp) {
                        if (rsp == null || TextUtils.isEmpty(rsp.getData())) {
                            showErrorToast(statusFailure);
                            showUploadResult(statusFailure, taskId, "");
                        }

                        return rsp != null && !TextUtils.isEmpty(rsp.getData());
                    }
                })
                .map(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return parseUrlResult((BeanResponse<String>) o);
                    }

                    public UploadUrlResultEntity parseUrlResult(BeanResponse<String> rsp) {
                        return parseUploadUrlResponse(rsp.getData());
                    }
                })
                .filter(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return isSuccessEntity((UploadUrlResultEntity) o);
                    }

                    // Rejects null, unsuccessful or URL-less results, again posting failure
                    // feedback first.
                    public Boolean isSuccessEntity(UploadUrlResultEntity entity) {
                        if (entity == null || !entity.isSuccess() || entity.response == null) {
                            showErrorToast(statusFailure);
                            showUploadResult(statusFailure, taskId, "");
                        }
                        return entity != null && entity.isSuccess() && entity.response != null;
                    }
                })
                .doOnNext(new Action1() {
                    @Override
                    public void call(Object o) {
                        assignUploadUrls((UploadUrlResultEntity) o);
                    }

                    // Pairs by index, so the response must hold at least as many URL entries as
                    // entityList; the state is reset to 0 before each upload starts.
                    public void assignUploadUrls(UploadUrlResultEntity entity) {
                        int size = reqUploadUrlModel.entityList.size();
                        int i = 0;
                        while (i < size) {
                            UploadFileModel fileEntity = reqUploadUrlModel.entityList.get(i);
                            fileEntity.uploadUrlEntity = entity.response.get(i);
                            fileEntity.uploadState = 0;
                            uploadToCdn(reqUploadUrlModel, taskId, fileEntity);
                            i++;
                        }
                    }
                })
                .subscribe(new DefaultSubscriber("UploadBusinessModel uploadCDNTask()"));

        subscriptions.add(subscription);
    }

    /**
     * Starts the transfer for one file and routes its progress, finish and error callbacks to
     * entries in entityList by comparing URLs.
     */
    private void uploadToCdn(final ReqUploadUrlModel reqUploadUrlModel, final String taskId,
            UploadFileModel fileEntity) {
        startUpload(new UploadCallback() {
            @Override
            public void onProgress(UploadInfo uploadInfo) {
                ArrayList<UploadFileModel> entities = reqUploadUrlModel.entityList;
                if (entities == null) {
                    return;
                }
                int size = entities.size();
                for (int i = 0; i < size; i++) {
                    UploadFileModel entity = entities.get(i);
                    // Only the first entry whose upload URL equals the callback URL updates the
                    // dialog.
                    if (entity.uploadUrlEntity != null && uploadInfo.getUrl() != null && uploadInfo.getUrl().equals(
                            entity.uploadUrlEntity.url)) {
                        updateProgress(entity.type, uploadInfo.getProgress());
                        return;
                    }
                }
            }

            @Override
            public void onFinish(final UploadResponse rspUpLoad) {
                // The same field is set to 2 here and to 3 in onError.
                Observable.from(reqUploadUrlModel.entityList)
                        .filter(new Func1() {
                            @Override
                            public Object call(Object o) {
                                return matchesRequestUrl((UploadFileModel) o);
                            }

                            // Matches on the request URL of the finished upload; a response
                            // without upload params matches nothing, so no result is shown.
                            public Boolean matchesRequestUrl(UploadFileModel entity) {
                                return entity.uploadUrlEntity != null && rspUpLoad.getUploadParam() != null &&
                                        entity.uploadUrlEntity.url.equals(rspUpLoad.getUploadParam().requestUrl);
                            }
                        })
                        .doOnNext(new Action1() {
                            @Override
                            public void call(Object o) {
                                markUploaded((UploadFileModel) o);
                            }

                            // Forces the dialog to 100% and reports success with the request URL,
                            // which showUploadResult copies to the clipboard and passes to the
                            // listener.
                            public void markUploaded(UploadFileModel entity) {
                                entity.uploadState = 2;
                                updateProgress(entity.type, 1.0f);
                                showUploadResult(statusSuccess, taskId, rspUpLoad.getUploadParam().requestUrl);
                            }
                        })
                        .subscribe(new DefaultSubscriber("uploadCDNTask onFinish"));
            }

            @Override
            public void onError(final UploadInfo uploadInfo, String msg, Exception e) {
                // The toast dismisses the dialog first; the failed result posted below still runs
                // its text update and listener call.
                showErrorToast(statusFailure);
                Observable.from(reqUploadUrlModel.entityList)
                        .filter(new Func1() {
                            @Override
                            public Object call(Object o) {
                                return matchesUploadInfo((UploadFileModel) o);
                            }

                            public Boolean matchesUploadInfo(UploadFileModel entity) {
                                // Matches on the failing upload's URL; with a null uploadInfo
                                // nothing matches, so only the toast appears.
                                return entity.uploadUrlEntity != null && uploadInfo != null && entity.uploadUrlEntity.url.equals(
                                        uploadInfo.getUrl());
                            }
                        })
                        .doOnNext(new Action1() {
                            @Override
                            public void call(Object o) {
                                markFailed((UploadFileModel) o);
                            }

                            public void markFailed(UploadFileModel entity) {
                                entity.uploadState = 3;
                                showUploadResult(statusFailure, taskId, entity.uploadUrlEntity.url);
                            }
                        })
                        .subscribe(new DefaultSubscriber("uploadCDNTask onError"));
            }
        }, fileEntity)
                .onErrorReturn(new ErrorMapper() {
                    @Override
                    public Object convertError(Throwable e1) {
                        return handleUploadError(e1);
                    }

                    // Errors raised by the upload observable itself show the failure toast and
                    // become a null item, so the subscriber never receives onError.
                    public UploadResponse handleUploadError(Throwable t) {
                        showErrorToast(statusFailure);
                        return null;
                    }
                })
                .subscribe(new DefaultSubscriber("UploadBusinessModel handleGetUploadUrlResult()"));
    }

    /**
     * Scales a 0–1 fraction to a whole percent, truncating and capping at 100: 0.456 gives 45 and
     * 1.2 gives 100. The dialog text is then set on the main thread.
     */
    private void updateProgress(String type, float progress) {
        int progressInt = (int) (progress * 100);
        if (progressInt > 100) {
            progressInt = 100;
        }

        final int finalProgress = progressInt;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (uploadDialog != null) {
                    uploadDialog.setProgressText(finalProgress + "%");
                }
            }
        });
    }

    /**
     * On success with a dialog, copies content to the clipboard and shows it; in either case the
     * dialog is scheduled to close. The listener, if set, is called with content whether or not a
     * dialog exists, and is then cleared.
     */
    private void showUploadResult(final int status, final String taskId, final String content) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (uploadDialog != null) {
                    if (status == statusSuccess) {
                        // appContext is non-null here, because a dialog only exists after
                        // enableShakeUpload has set it.
                        ClipboardManager cmb = (ClipboardManager) appContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setPrimaryClip(ClipData.newPlainText("text", content));

                        uploadDialog.hideImage();
                        uploadDialog.setContentText("上传成功,下载地址：\n" + content);
                        uploadDialog.setProgressText("已复制到剪贴板");
                    } else {
                        uploadDialog.setProgressText("上传失败");
                    }

                    dismissDialogLater();
                }

                if (uploadListener != null) {
                    uploadListener.onUploadComplete(content);
                    uploadListener = null;
                }
            }
        });
    }

    /**
     * Closes the dialog 5000 ms after the result is shown; release() cancels this if it runs
     * first.
     */
    private void dismissDialogLater() {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (uploadDialog != null) {
                    uploadDialog.dismiss();
                }
            }
        }, 5000);
    }

    /**
     * Dismisses any dialog, then shows a toast only for type 0 (compression failed) or 1 (upload
     * failed), and only when appContext is set.
     */
    private void showErrorToast(final int type) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (uploadDialog != null) {
                    uploadDialog.dismiss();
                }

                if (appContext != null) {
                    if (type == statusSuccess) {
                        Toast.makeText(appContext, "压缩失败，请重试...", Toast.LENGTH_SHORT).show();
                    } else if (type == statusFailure) {
                        Toast.makeText(appContext, "上传失败，请重试...", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * 解析申请
     *
     * @param responseString
     * @return
     */
    private UploadUrlResultEntity parseUploadUrlResponse(String responseString) {
        // Never returns null: malformed JSON is printed and the partly filled model is returned,
        // so callers check isSuccess and response. For each response item, header and form values
        // take only the first element of each array, so {"X-A":["v1","v2"]} stores X-A=v1. Keys
        // whose value is not a non-empty array are skipped, and headers or formModel is assigned
        // only when that object is present.
        UploadUrlResultEntity model = new UploadUrlResultEntity();
        try {
            JSONObject resultJson = new JSONObject(responseString);

            model.dm_error = resultJson.optInt("dm_error");
            model.error_msg = resultJson.optString("error_msg");

            JSONArray responseArray = resultJson.optJSONArray("response");
            if (responseArray != null && responseArray.length() > 0) {
                for (int i = 0; i < responseArray.length(); i++) {
                    JSONObject jsonObject = responseArray.optJSONObject(i);
                    UploadUrlEntity uploadUrlEntity = new UploadUrlEntity();
                    uploadUrlEntity.method = jsonObject.optString("method");
                    uploadUrlEntity.url = jsonObject.optString("url");
                    uploadUrlEntity.effect_url = jsonObject.optString("effect_url");

                    UploadUrlHeaderEntity header = new UploadUrlHeaderEntity();
                    JSONObject headersJson = jsonObject.optJSONObject("headers");
                    if (headersJson != null) {
                        Iterator<String> keys = headersJson.keys();
                        while (keys.hasNext()) {
                            String key = keys.next().toString();
                            JSONArray array = headersJson.optJSONArray(key);
                            if (array != null && array.length() > 0) {
                                String value = array.optString(0);
                                header.map.put(key, value);
                            }
                        }
                        uploadUrlEntity.headers = header;
                    }

                    UploadUrlFormEntity formModel = new UploadUrlFormEntity();
                    JSONObject formJson = jsonObject.optJSONObject("form");
                    if (formJson != null) {
                        Iterator<String> keys = formJson.keys();
                        while (keys.hasNext()) {
                            String key = keys.next().toString();
                            JSONArray array = formJson.optJSONArray(key);
                            if (array != null && array.length() > 0) {
                                String value = array.optString(0);
                                formModel.map.put(key, value);
                            }
                        }

                        uploadUrlEntity.formModel = formModel;
                    }

                    model.response.add(uploadUrlEntity);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * 构建上传资源Json
     *
     * @param modelList
     * @return
     */
    private JSONArray buildUploadJson(List<UploadFileModel> modelList) {
        // Returns null for a null or empty list; an item whose fields fail to serialize is left
        // out of the array.
        JSONArray jSONArray = null;
        if (modelList != null && modelList.size() > 0) {
            jSONArray = new JSONArray();
            for (UploadFileModel model : modelList) {
                JSONObject json = new JSONObject();
                try {
                    json.put("type", model.type);
                    json.put("length", model.length);
                    json.put("md5", model.base64);
                    json.put("task", model.task);
                    jSONArray.put(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return jSONArray;
    }

    /**
     * 请求
     *
     * @param resource
     * @param callback
     * @return
     */
    private Observable<BeanResponse<String>> requestUploadToken(Context context, JSONArray resource,
            HttpCallback<BeanResponse<String>> callback) {
        // The JSON array is round-tripped through its string form into typed
        // ReqUploadUrlParamEntity objects for the request.
        ReqUploadTokenParam param = new ReqUploadTokenParam();
        param.resource = SafeJsonUtils.fromJsonList(resource.toString(), ReqUploadUrlParamEntity.class);
        return RequestSender.getInstance(context).requestPost(param, new StringResponse(String.class), callback, (byte) 0);
    }

    /**
     * Keeps the raw response body as the data string instead of mapping it to a bean; parsing
     * succeeds whenever the body is non-null, and parseUploadUrlResponse decodes it later.
     */
    class StringResponse extends BeanResponse {
        StringResponse(Class<String> classType) {
            super(classType);
        }

        @Override
        public boolean parseResult(String result, JSONObject resultObject) {
            data = result;
            return data != null;
        }

        @Override
        public Object getData() {
            return getResult();
        }

        public String getResult() {
            return (String) data;
        }
    }

    /**
     * 计算文件md5
     *
     * @param uploadFileModel
     * @param file
     */
    private void fillFileMd5(UploadFileModel uploadFileModel, File file) {
        // When the digest is null, realMd5 and base64 are left unset. Otherwise a 16-byte digest
        // gives 32 hex characters in realMd5 and 24 Base64 characters in base64, with NO_WRAP
        // keeping line breaks out; base64 falls back to an empty string if encoding throws.
        byte[] md5 = FileDigest.digestFile(file);
        if (md5 != null) {
            uploadFileModel.realMd5 = FileDigest.toHexString(md5);

            String base64 = "";
            try {
                base64 = Base64.encodeToString(md5, Base64.NO_WRAP);
            } catch (Throwable e2) {
                e2.printStackTrace();
            }
            uploadFileModel.base64 = base64;
        }
    }

    /**
     * Requires uploadUrlEntity to be set, which assignUploadUrls does before calling; copies the
     * archive path into it because startUploadRequest reads the file from there.
     */
    private Observable<UploadResponse> startUpload(UploadCallback listener, UploadFileModel uploadFileModel) {
        uploadFileModel.uploadUrlEntity.fileLocalPath = uploadFileModel.filePath;
        return startUploadRequest(uploadFileModel.uploadUrlEntity, listener);
    }

    /**
     * 开始请求
     *
     * @param model
     * @param listener
     * @return
     */
    private Observable<UploadResponse> startUploadRequest(UploadUrlEntity model, UploadCallback listener) {
        // Uses the server-given URL and HTTP method; headers are copied into a LinkedHashMap, so
        // the request gets its own map in the source's iteration order.
        ReqUploadParam param = new ReqUploadParam(model.url, new File(model.fileLocalPath));
        param.method = model.method;
        LinkedHashMap<String, String> headers = new LinkedHashMap<>(model.headers.map);
        param.headers(headers);
        return UploadWorker.upload(listener, param);
    }

    /**
     * Parameter entity for the upload-URL request; requestUploadToken fills its resource list from
     * buildUploadJson.
     */
    @URLBuilder.RequestConfig(path = "https://upload.example/api/upload/token", name = "UPLOAD_TOKEN", builder = UploadUrlBuilder.class)
    class ReqUploadTokenParam extends ParamEntity {
        public List<ReqUploadUrlParamEntity> resource;
    }
}
