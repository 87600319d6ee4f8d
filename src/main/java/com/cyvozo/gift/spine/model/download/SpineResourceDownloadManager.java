/*
 * Downloads a gift's zip archive and unpacks it into a folder named with the md5OfString hash of
 * its zipUrl, reporting the outcome through a DownloadCallback. download hands the model to an
 * RxJava chain that skips empty URLs and already unpacked folders, fetches the zip with
 * DownloadClient, renames it with a .zip suffix, checks that it exists and unzips it on an io
 * thread. Each stage that drops the model calls the callback itself, because a dropped item never
 * reaches the final stage. Type 6 gifts go to the svga directory and all other types to
 * SpineResourceManager's resource directory.
 */
package com.cyvozo.gift.spine.model.download;

import android.text.TextUtils;

import com.cyvozo.gift.spine.SpineLogMessages;
import com.cyvozo.gift.spine.model.GiftExtraModel;
import com.cyvozo.gift.spine.model.download.callback.DownloadCallback;
import com.cyvozo.gift.util.FileUtils2;
import com.cyvozo.gift.util.GiftTextUtils;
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

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SpineResourceDownloadManager {

    private static final String TAG = SpineResourceDownloadManager.class.getSimpleName();
    /**
     * Built once from the app files directory; getSvgaPath rebuilds it only if it is null.
     */
    private static String svgaPath = AppContexts.getAppContext().getFilesDir().getAbsolutePath() + File.separator + "svga";

    public static SpineResourceDownloadManager newInstance() {
        return new SpineResourceDownloadManager();
    }

    public static String getSvgaPath() {
        if (svgaPath == null) {
            svgaPath = AppContexts.getAppContext().getFilesDir().getAbsolutePath() + File.separator + "svga";
        }
        return svgaPath;
    }

    /**
     * giftType 6 maps to the svga path and any other value to the spine resource directory, so
     * type 6 gives <filesDir>/svga. The folder and its parents are created if absent, so the
     * download and unzip stages have a place to write.
     */
    public static String getGiftDirectory(int giftType) {
        String ret = SpineResourceManager.getInstance().getResourceDir();
        if (giftType == 6) {
            ret = getSvgaPath();
        }
        File file = new File(ret);
        if (!file.exists()) {
            file.mkdirs();
        }
        IKLog.info("---->giftType:" + giftType + "---path:" + ret);
        return ret;
    }

    /**
     * A null model is ignored, and the callback is not called.
     */
    public void download(GiftExtraModel model, DownloadCallback callBack) {
        if (model == null)
            return;
        downloadZipFileFromNet2(model, callBack);
    }

    /**
     * synchronized covers only building and subscribing the chain; stages after observeOn run on
     * an RxJava io thread without this lock. downloadTotalFilePath is fixed here and shared by the
     * existence check, the download target, the rename and the unzip.
     */
    private synchronized void downloadZipFileFromNet2(final GiftExtraModel model, final DownloadCallback callBack) {
        final String downloadTotalFilePath = getGiftDirectory(model.giftType);
        GiftTextUtils.getFileSuffix(model.giftType);

        Observable.just(model).filter(new Func1<GiftExtraModel, Boolean>() {
            @Override
            public Boolean call(GiftExtraModel spineResourcesExtraModel) {
                // isSuccess is true when the URL is empty, which means failure: the filter reports
                // onDownFail and drops the model by returning the negation.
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
                String spineFilePath = downloadTotalFilePath + File.separator + spineFileName;
                // A folder that exists but is empty counts as missing and is downloaded again. An
                // existing non-empty folder ends the chain with onResult and starts no download.
                boolean isSpineExist = FileUtils2.isDirectoryNotEmpty(spineFilePath);
                IKLog.info(SpineLogMessages.describeWithKeyAndValue(3, spineFilePath, Boolean.toString(isSpineExist)));
                if (isSpineExist) {
                    IKLog.debug(TAG, " svga exist, callBack.onResult");
                    if (callBack != null) {
                        callBack.onResult();
                    }
                }
                return !isSpineExist;
            }
        }).flatMap(new Func1<GiftExtraModel, Observable<DownloadInfo>>() {
            /**
             * 下载svga解压文件
             */
            @Override
            public Observable<DownloadInfo> call(GiftExtraModel model) {
                String spineZipUrl = model.zipUrl;
                ReqDonwloadParam param = new ReqDonwloadParam(model.zipUrl);
                // The download is saved inside the gift directory under the bare hash, with no
                // extension.
                param.fileName = Md5Utils.md5OfString(spineZipUrl);
                param.folder = downloadTotalFilePath;

                IKLog.info(SpineLogMessages.describeDownloadStep(4));
                return DownloadClient.download(param);
            }
        }).filter(new Func1<DownloadInfo, Boolean>() {
            @Override
            public Boolean call(DownloadInfo rspDownloadInfo) {

                IKLog.info(SpineLogMessages.describeWithKey(5, Boolean.toString(rspDownloadInfo.isSuccess())));

                // A null or unsuccessful download result reports onDownFail and stops the chain.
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
                // The hash-named file is renamed to hash.zip; for example, ab12 becomes ab12.zip.
                // The returned File points at that expected path whether or not the rename worked,
                // and the next filter checks that it exists.
                String spineZipName = rspDownloadInfo.getFileName() + ".zip";
                String spineZipPath = downloadTotalFilePath + File.separator + spineZipName;
                FileUtils2.renameFile(downloadTotalFilePath, rspDownloadInfo.getFileName(), spineZipName, true);

                File checkFile = new File(spineZipPath);
                IKLog.info(SpineLogMessages.describeWithKey(6, checkFile.getAbsolutePath()));
                return checkFile;
            }
        }).filter(new Func1<File, Boolean>() {
            /**
             * 检查本地文件
             */
            @Override
            public Boolean call(File file) {
                boolean isSuccess = file.exists();
                IKLog.info("--->file exists:"+Boolean.toString(isSuccess));
                IKLog.info(SpineLogMessages.describeDownloadStep(7));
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
             * 解压svga
             */
            @Override

            public Observable<Boolean> call(File file) {
                // Stripping .zip recovers the hash, so ab12.zip unpacks into <dir>/ab12, the
                // folder that the existence check looks for on the next request.
                String resFolderName = file.getName().replace(".zip", "");
                return unzip(downloadTotalFilePath, file.getAbsolutePath(), resFolderName);
            }
        }).doOnNext(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                // The unzip result picks the callback: false reports onDownFail and true reports
                // onResult.
                if (callBack != null) {
                    if (!aBoolean) {
                        IKLog.debug(TAG, " zipToFileObs err, callBack.onDownFail");
                        callBack.onDownFail();
                    } else {
                        callBack.onResult();
                    }
                }
            }
        }).onErrorReturn(new Func1<Throwable, Boolean>() {
            // An error from any earlier stage is reported as onDownFail and replaced by a value,
            // so the subscriber receives no error signal.
            @Override
            public Boolean call(Throwable throwable) {
                IKLog.info(SpineLogMessages.describeDownloadStep(9));
                IKLog.debug(TAG, " onErrorReturn, callBack.onDownFail");
                if (callBack != null) {
                    callBack.onDownFail();
                }
                return null;
            }
        }).subscribe(new DefaultSubscriber("SpineResourceDownloadManager downloadZipFileFromNet()"));

    }

    /**
     * Unpacks the zip into totalPath/spineFolderName on an io thread and emits whether that
     * worked. An IOException counts as failure. On failure, both the zip and the partly filled
     * folder are deleted, so the next request finds no folder and downloads again. On success, the
     * zip is left in place.
     */
    private synchronized Observable<Boolean> unzip(final String totalPath, final String spineZipFilePath, final String spineFolderName) {
        return Observable.fromCallable(new Func0<Boolean>() {
            @Override
            public Boolean call() {
                boolean isUnZip = false;
                String filePath = totalPath + File.separator + spineFolderName;
                try {
                    isUnZip = ZipUtils.unzip(spineZipFilePath, filePath);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                if (!isUnZip) {
                    FileUtils2.deletePath(spineZipFilePath);
                    FileUtils2.deletePath(filePath);
                }

                IKLog.info(SpineLogMessages.describeWithKey(8, Boolean.toString(isUnZip)));
                return isUnZip;
            }
        }).subscribeOn(Schedulers.io());
    }

}
