/*
 * Keeps spine gift animations unpacked under <filesDir>/spine_resource, one folder per resource,
 * named with the md5OfString hash of its zipUrl. prepareResources records each resource's
 * necessary value in necessaryMap, downloads those marked 1 in the background with retries, then
 * prunes folders according to that map. download serves a single request with a DownloadCallback
 * through a similar RxJava chain that reports every point where it stops. Both chains fetch with
 * DownloadClient, rename the file to a .zip, unzip it on an io thread and clean up after a failed
 * unzip.
 */
package com.cyvozo.gift.spine.model.download;

import android.text.TextUtils;

import com.cyvozo.gift.spine.model.GiftExtraModel;
import com.cyvozo.gift.spine.model.SpineResourcesModel;
import com.cyvozo.gift.spine.model.download.callback.DownloadCallback;
import com.cyvozo.gift.util.FileUtils2;
import com.cyvozo.gift.util.ZipUtils;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.common.audio.Md5Utils;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.network.download.DownloadClient;
import com.quavatro.cyvozo.network.download.DownloadInfo;
import com.quavatro.cyvozo.network.download.param.ReqDonwloadParam;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 动画礼物资源服务
 */
public class SpineResourceManager {

    private static final String TAG = SpineResourceManager.class.getSimpleName();
    /**
     * Caches SingletonHolder.instance; the holder class builds the object when it is first
     * initialised, and the JVM initialises a class only once.
     */
    private static SpineResourceManager instance = null;
    private String resourceDir = AppContexts.getAppContext().getFilesDir().getAbsolutePath() + File.separator + "spine_resource";
    /**
     * Maps a URL hash, which is also a folder name, to its necessary value. Entries are only added
     * or overwritten, so they accumulate across prepareResources calls, and cleanOldFiles reads
     * the whole map.
     */
    private HashMap<String, Integer> necessaryMap = new HashMap<>();

    public static SpineResourceManager getInstance() {
        if (instance == null) {
            instance = SingletonHolder.instance;
        }
        return instance;
    }

    /**
     * Rebuilds the path only when the field is null; the download chains and cleanOldFiles read
     * resourceDir directly.
     */
    public String getResourceDir() {
        if (resourceDir == null) {
            resourceDir = AppContexts.getAppContext().getFilesDir().getAbsolutePath() + File.separator + "spine_resource";
        }
        return resourceDir;
    }

    /**
     * 预备资源
     */
    public void prepareResources(List<SpineResourcesModel> spineList, boolean enabledGiftPriority) {

        // A null or empty list returns before cleanup, so old folders are pruned only when a
        // non-empty list arrives.
        if (spineList == null || spineList.size() == 0) {
            return;
        }
        for (SpineResourcesModel spineResourceModel : spineList) {
            if (spineResourceModel == null || spineResourceModel.getExtraModel() == null) {
                continue;
            }
            GiftExtraModel baseGiftExtraModel = spineResourceModel.getExtraModel();
            int nessary = spineResourceModel.necessary;
            String zipUrl = baseGiftExtraModel.zipUrl;
            String md5 = Md5Utils.md5OfString(zipUrl);
            // The value is recorded before any download starts, so cleanOldFiles applies this rule
            // to the folder even while its download is running or after it fails. A repeated URL
            // keeps the value of its last entry.
            necessaryMap.put(md5, nessary);
            // Only necessary 1 is fetched here, with a null callback and a retry count starting at
            // 0; other values are only recorded.
            switch (nessary) {
                case 1:
                    downloadWithRetry(baseGiftExtraModel, 0, null);
                    break;
                default:
                    break;
            }
        }
        // 删除过期资源
        cleanOldFiles(necessaryMap);
    }

    /**
     * 清理废资源
     */

    private void cleanOldFiles(HashMap<String, Integer> filesConfig) {
        // Any exception is printed and ends the pass. This includes the one from iterating a null
        // listing, which File.listFiles returns when the directory is missing or unreadable.
        try {
            File spineDir = new File(resourceDir);
            File[] spineFileList = spineDir.listFiles();
            for (File curFile : spineFileList) {
                if (curFile != null && curFile.isDirectory()) {
                    // The name is the folder name, the MD5 of its zipUrl; a null or empty name
                    // matches no entry.
                    String fileName = curFile.getName();
                    // Folders whose name has no entry in the map are left alone.
                    if (!TextUtils.isEmpty(fileName) && filesConfig.containsKey(fileName)) {
                        int nessary = filesConfig.get(fileName);
                        // Rules per necessary value: 0 deletes the folder once it is older than 15
                        // days, 1 always keeps it, and any other value deletes it at once.
                        switch (nessary) {
                            case 0:
                                long lastModify = curFile.lastModified();
                                long curTime = System.currentTimeMillis();
                                // 15 * 24 * 60 * 60 * 1000 is 1,296,000,000 ms, or 15 days; a
                                // folder last modified 16 days ago is deleted, and one modified 14
                                // days ago stays.
                                if (curTime - lastModify > 15 * 24 * 60 * 60 * 1000) {
                                    deleteRecursively(curFile.getAbsolutePath());
                                }
                                break;
                            case 1:
                                break;
                            default:
                                deleteRecursively(curFile.getAbsolutePath());
                                break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks the tree and deletes the files and directories it finds; a path that is neither a file nor a directory
     * is ignored.
     */
    private static void deleteRecursively(String path) {
        File file = new File(path);
        if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) {
            String[] tempList = file.list();
            File temp;
            // Children are deleted first because File.delete removes a directory only once it is
            // empty; the final delete of the directory itself depends on that.
            for (int i = 0; i < tempList.length; i++) {
                // Checking for a trailing separator avoids a doubled separator in each child path.
                if (path.endsWith(File.separator)) {
                    temp = new File(path + tempList[i]);
                } else {
                    temp = new File(path + File.separator + tempList[i]);
                }
                if (temp.isFile()) {
                    IKLog.debug(TAG, "delete useless spine file" + temp.getAbsolutePath());
                    temp.delete();
                }
                if (temp.isDirectory()) {
                    deleteRecursively(path + "/" + tempList[i]);
                }
            }
            file.delete();
        }
    }

    /**
     * 用于获取文件路径中的文件名的方法
     */

    public String getFileNameWithoutExt(String pathName) {
        String s = null;
        if (!TextUtils.isEmpty(pathName)) {
            // Takes the text between the last '/' and the last '.', so /a/b/c.zip gives c. An
            // empty path, a path with no '/', or a path whose last '.' comes before its last '/'
            // returns null.
            int start = pathName.lastIndexOf("/");
            int end = pathName.lastIndexOf(".");
            if (start >= 0 && end > start) {
                s = pathName.substring(start + 1, end);
            }
        }
        return s;
    }

    /**
     * Holds the single instance, created when getInstance first loads this nested class.
     */
    private static class SingletonHolder {
        private final static SpineResourceManager instance = new SpineResourceManager();
    }


    /**
     * model must be non-null, because its zipUrl is read at once. Unlike prepareResources, this
     * path reports to the callback and does not retry.
     */
    public void download(GiftExtraModel model, DownloadCallback callBack) {

        downloadSpineZipResource(model, callBack);
    }

    /**
     * Background variant used by prepareResources: each stopping stage drops the model silently,
     * and only a failed unzip triggers a retry. md5FailRedownloadNum counts retries. Starting at
     * 0, each failed unzip calls this method again with 1, then 2, then 3, so one model gets at
     * most four attempts. callBack is told only of success.
     */
    private synchronized void downloadWithRetry(final GiftExtraModel model, final int md5FailRedownloadNum, final DownloadCallback callBack) {
        Observable.just(model).filter(new Func1<GiftExtraModel, Boolean>() {
            @Override
            public Boolean call(GiftExtraModel spineResourcesExtraModel) {
                return !TextUtils.isEmpty(spineResourcesExtraModel.zipUrl);
            }
        }).filter(new Func1<GiftExtraModel, Boolean>() {
            /**
             * 检查文件是否存在
             */
            @Override
            public Boolean call(GiftExtraModel spineResourcesExtraModel) {
                String spineZipUrl = spineResourcesExtraModel.zipUrl;
                String spineFileName = Md5Utils.md5OfString(spineZipUrl);
                String spineFilePath = getResourceDir() + File.separator + spineFileName;
                // Any existing folder, even an empty one, counts as present and skips the
                // download.
                boolean isSpineExist = FileUtils2.isDirectoryExists(spineFilePath);

                return !isSpineExist;
            }
        }).flatMap(new Func1<GiftExtraModel, Observable<DownloadInfo>>() {
            /**
             * 下载spine解压文件
             */
            @Override
            public Observable<DownloadInfo> call(GiftExtraModel model) {
                String spineZipUrl = model.zipUrl;
                ReqDonwloadParam param = new ReqDonwloadParam(model.zipUrl);
                param.fileName = Md5Utils.md5OfString(spineZipUrl);
                param.folder = resourceDir;

                return DownloadClient.download(param);
            }
        }).filter(new Func1<DownloadInfo, Boolean>() {
            @Override
            public Boolean call(DownloadInfo rspDownloadInfo) {
                return rspDownloadInfo != null && rspDownloadInfo.isSuccess();
            }
        }).observeOn(Schedulers.io()).map(new Func1<DownloadInfo, File>() {
            @Override
            public File call(DownloadInfo rspDownloadInfo) {
                String spineZipName = rspDownloadInfo.getFileName() + ".zip";
                String spineZipPath = resourceDir + File.separator + spineZipName;
                // Renames the bare hash file to hash.zip in resourceDir; the unzip stage takes the
                // folder name back from it.
                FileUtils2.renameFile(resourceDir, rspDownloadInfo.getFileName(), spineZipName, true);

                File checkFile = new File(spineZipPath);
                return checkFile;
            }
        }).filter(new Func1<File, Boolean>() {
            /**
             * 检查本地文件
             */
            @Override
            public Boolean call(File file) {
                return file.exists();
            }
        }).flatMap(new Func1<File, Observable<Boolean>>() {

            /**
             * 解压
             */
            @Override

            public Observable<Boolean> call(File file) {
                String resFolderName = file.getName().replace(".zip", "");
                return unzip(file.getAbsolutePath(), resFolderName);
            }
        }).doOnNext(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                // A retry starts a new chain for the same model. Because unzip deleted the zip and
                // the folder after the failure, the existence check lets the model download again.
                // After the attempt with count 3 fails, nothing is reported.
                if (!aBoolean) {
                    if (md5FailRedownloadNum < 3) {
                        SpineResourceManager manager = SpineResourceManager.this;
                        GiftExtraModel retryModel = model;
                        manager.downloadWithRetry(retryModel, md5FailRedownloadNum + 1, callBack);
                    }
                } else if (callBack != null) {
                    callBack.onResult();
                }
            }
        }).subscribe(new DefaultSubscriber("SpineResourceDownloadManager downloadZipFileFromNet()"));
    }

    /**
     * Unzips into resourceDir/spineFolderName and deletes the zip afterward on success and on
     * failure alike; a failed unzip also removes the folder, so only a complete folder remains.
     */
    private synchronized Observable<Boolean> unzip(final String spineZipFilePath, final String spineFolderName) {
        return Observable.fromCallable(new Func0<Boolean>() {
            @Override
            public Boolean call() {
                boolean isUnZip = false;
                try {
                    String filePath = resourceDir + File.separator + spineFolderName;
                    isUnZip = ZipUtils.unzip(spineZipFilePath, filePath);
                    if (isUnZip) {
                        FileUtils2.deletePath(spineZipFilePath);
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                // An IOException leaves isUnZip false, so a thrown error gets the same cleanup as
                // a false result.
                if (!isUnZip) {
                    FileUtils2.deletePath(spineZipFilePath);
                    deleteRecursively(resourceDir + File.separator + spineFolderName);
                }

                return isUnZip;
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Runs the same stages as downloadWithRetry, but every stop reports: an empty URL, a failed
     * download, a missing zip or a failed unzip gives onDownFail, and an existing folder gives
     * onResult.
     */
    private synchronized void downloadSpineZipResource(final GiftExtraModel model, final DownloadCallback callBack) {
        IKLog.debug("GiftMessage_" +TAG,"addSpineLostGiftToQueue spine downloadSpineZipResource zip_url:" + model.zipUrl);
        Observable.just(model).filter(new Func1<GiftExtraModel, Boolean>() {
            @Override
            public Boolean call(GiftExtraModel spineResourcesExtraModel) {
                boolean isSuccess = TextUtils.isEmpty(spineResourcesExtraModel.zipUrl);
                if (isSuccess) {
                    IKLog.debug(TAG, " zip_url isEmpty, callBack.onDownFail");
                    if (callBack != null) {
                        callBack.onDownFail();
                    }
                }
                return !isSuccess;
            }
        }).filter(new Func1<GiftExtraModel, Boolean>() {
            /**
             * 检查文件是否存在
             */
            @Override
            public Boolean call(GiftExtraModel spineResourcesExtraModel) {
                String spineZipUrl = spineResourcesExtraModel.zipUrl;
                String spineFileName = Md5Utils.md5OfString(spineZipUrl);
                String spineFilePath = getResourceDir() + File.separator + spineFileName;
                // Unlike the check in SpineResourceDownloadManager, an existing but empty folder
                // counts as present here and ends the chain with onResult.
                boolean isSpineExist = FileUtils2.isDirectoryExists(spineFilePath);
                if (isSpineExist) {
                    IKLog.debug(TAG, " spine exist, callBack.onResult");
                    if (callBack != null) {
                        callBack.onResult();
                    }
                }
                return !isSpineExist;
            }
        }).flatMap(new Func1<GiftExtraModel, Observable<DownloadInfo>>() {
            /**
             * 下载spine解压文件
             */
            @Override
            public Observable<DownloadInfo> call(GiftExtraModel model) {
                String spineZipUrl = model.zipUrl;
                ReqDonwloadParam param = new ReqDonwloadParam(model.zipUrl);
                param.fileName = Md5Utils.md5OfString(spineZipUrl);
                // The zip is always saved into the spine resource directory, whatever the model's
                // gift type.
                param.folder = resourceDir;
                IKLog.debug(TAG, "DownloadWorker.download return null zip_url:" + model.zipUrl);
                return DownloadClient.download(param);
            }
        }).filter(new Func1<DownloadInfo, Boolean>() {
            @Override
            public Boolean call(DownloadInfo rspDownloadInfo) {
                boolean isSuccess = (rspDownloadInfo != null && rspDownloadInfo.isSuccess());
                if (!isSuccess) {
                    IKLog.debug(TAG, " rspDownloadInfo no success, callBack.onDownFail");
                    if (callBack != null) {
                        callBack.onDownFail();
                    }
                }
                return isSuccess;
            }
        }).observeOn(Schedulers.io()).map(new Func1<DownloadInfo, File>() {
            @Override
            public File call(DownloadInfo rspDownloadInfo) {
                String spineZipName = rspDownloadInfo.getFileName() + ".zip";
                String spineZipPath = resourceDir + File.separator + spineZipName;
                FileUtils2.renameFile(resourceDir, rspDownloadInfo.getFileName(), spineZipName, true);

                File checkFile = new File(spineZipPath);
                return checkFile;
            }
        }).filter(new Func1<File, Boolean>() {
            /**
             * 检查本地文件
             */
            @Override
            public Boolean call(File file) {
                boolean isSuccess = file.exists();
                if (!isSuccess) {
                    IKLog.debug(TAG, " file no exists, callBack.onDownFail");
                    if (callBack != null) {
                        callBack.onDownFail();
                    }
                }
                return isSuccess;
            }
        }).flatMap(new Func1<File, Observable<Boolean>>() {

            /**
             * 解压
             */
            @Override

            public Observable<Boolean> call(File file) {
                // ab12.zip gives the folder ab12, the name that the existence check and
                // cleanOldFiles look up.
                String resFolderName = file.getName().replace(".zip", "");
                return unzip(file.getAbsolutePath(), resFolderName);
            }
        }).doOnNext(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                // With a null callback the unzip result is dropped without any report.
                if (callBack != null) {
                    if (!aBoolean) {
                        IKLog.debug("GiftMessage_" +TAG, " zipToFileObs err, callBack.onDownFail");
                        callBack.onDownFail();
                    } else {
                        callBack.onResult();
                    }
                }
            }
        }).onErrorReturn(new Func1<Throwable, Boolean>() {
            // An error from any earlier stage is reported as onDownFail and replaced by a value,
            // ending the chain without an error signal.
            @Override
            public Boolean call(Throwable throwable) {
                IKLog.debug(TAG, " onErrorReturn, callBack.onDownFail");
                if (callBack != null) {
                    callBack.onDownFail();
                }
                return null;
            }
        }).subscribe(new DefaultSubscriber("SpineResourceDownloadManager downloadZipFileFromNet(final BaseGiftExtraModel model, final ISpineDownloadResouceCallBack callBack)"));
    }

}
