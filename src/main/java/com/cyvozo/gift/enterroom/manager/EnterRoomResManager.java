/*
 * Singleton that fetches the entering-room resource list and preloads every resource it names into
 * EnterRoomResCache, so playback code can read them synchronously by resource id. loadResList asks
 * the server first and falls back to the cached list. The first list with items is saved again and
 * walked on the main thread. There, each item's res_type and bz_type pair picks one action: an
 * async bitmap load, a Lottie or SVGA zip download, a generic resource download, or just storing a
 * URL. Lottie and SVGA loads each run as their own Rx chain. Each chain checks memory, then the
 * unzipped folder under the cache directory, then downloads, unzips and indexes the result,
 * retrying failed downloads. The getters return whatever has finished loading, or null.
 */
package com.cyvozo.gift.enterroom.manager;

import android.graphics.Bitmap;

import com.airbnb.lottie.LottieComposition;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.cyvozo.gift.util.BitmapUtils;
import com.cyvozo.gift.util.FileUtils2;
import com.cyvozo.gift.util.LottieHelper;
import com.cyvozo.gift.util.ResourceCacheManager;
import com.cyvozo.gift.util.ZipUtil;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.common.storage.StoragePaths;
import com.quavatro.cyvozo.common.helper.Md5Utils;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.network.download.DownloadManager2;
import com.quavatro.cyvozo.network.download.DownloadTask;
import com.quavatro.cyvozo.network.download.param.ReqDonwloadParam;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpRequester;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class EnterRoomResManager {
    public static final String TAG = EnterRoomResManager.class.getSimpleName();

    /**
     * Created eagerly during class initialization, so the instance fields below are set up once,
     * when the class is first used.
     */
    private static final EnterRoomResManager INSTANCE = new EnterRoomResManager();
    public static EnterRoomResManager getInstance() {
        return INSTANCE;
    }

    private EnterRoomResCache resCache;

    private final String cacheDirName = "enterR";
    private final String svgaDirName = "svga";
    /**
     * A failed download is retried with count+1 while count < 3, so one resource gets at most 4
     * download attempts, at counts 0 to 3.
     */
    private final int maxRetries = 3;
    /**
     * bz_type value that, under res_type 3, selects an SVGA download.
     */
    private final int bundleType = 4;
    private final int svgaType = 1;
    /**
     * Built from the app cache directory when the singleton is created, so
     * ResourceUtils.getContext() must already return a context at that point. resFolder looks for
     * a link's files in a subfolder here named by the MD5 of the link.
     */
    private String cacheDir = ResourceUtils.getContext().getCacheDir().getAbsolutePath() + File.separator + cacheDirName;
    public String svgaDir = cacheDir + File.separator + svgaDirName;

    /**
     * Receives the results of loadBitmapAsync for res_type 1 items and caches only bitmaps that
     * BitmapUtils.isValidBitmap accepts. Other bitmaps are dropped, so getBitmap stays null for
     * those ids.
     */
    private BitmapUtils.BitmapCallBack bitmapCallback = new BitmapUtils.BitmapCallBack() {
        @Override
        public void onBitmapLoaded(int resId, Bitmap bitmap) {
            if (BitmapUtils.isValidBitmap(bitmap)) {
                resCache.putBitmap(resId, bitmap);
            }
        }
    };

    private EnterRoomResManager() {
        resCache = new EnterRoomResCache();
    }

    //从网络获取入场动画参数
    private synchronized Observable<EnterRoomResListModel> fetchResList() {
        // Sends an empty EnterRoomResParam as a GET request and emits the response data only when
        // success is set. An unsuccessful response completes with no item, which lets loadResList
        // move on to the cache.
        EnterRoomResParam param = new EnterRoomResParam();
        final ObjectResponse<EnterRoomResListModel> response = new ObjectResponse<EnterRoomResListModel>(EnterRoomResListModel.class);

        Observable<ObjectResponse<EnterRoomResListModel>> observable = HttpRequester.getInstance(ResourceUtils.getContext()).requestGet(param, response, null, (byte) 0);
        return observable
                .filter(new Func1<ObjectResponse<EnterRoomResListModel>, Boolean>() {
                    @Override
                    public Boolean call(ObjectResponse<EnterRoomResListModel> enterRoomResListModelObjectResponse) {
                        return isSuccessful(enterRoomResListModelObjectResponse);
                    }

                    public Boolean isSuccessful(ObjectResponse<EnterRoomResListModel> rsp) {
                        return rsp.success;
                    }
                }).map(new Func1<ObjectResponse<EnterRoomResListModel>, EnterRoomResListModel>() {
                    @Override
                    public EnterRoomResListModel call(ObjectResponse<EnterRoomResListModel> enterRoomResListModelObjectResponse) {
                        return toListModel(enterRoomResListModelObjectResponse);
                    }

                    public EnterRoomResListModel toListModel(ObjectResponse<EnterRoomResListModel> rsp) {
                        // The data may be null or have an empty list. loadResList's first() skips
                        // such a result and falls through to the cache.
                        return rsp.getData();
                    }
                });
    }

    public synchronized Observable<EnterRoomResListModel> loadResList() {
        // concat subscribes to the cache only after the network observable completes, and first()
        // unsubscribes at the first list with items. For example, a success response with an empty
        // list is skipped and the cached list is used, and a response with success false emits
        // nothing, with the same outcome. When no source yields items, first() errors.
        // onErrorReturn maps that error, and any other, to null, and the next filter drops the
        // null, so subscribers just see completion.
        return Observable
                .concat(
                        fetchResList(),
                        resCache.loadResList()
                )
                /*取第一个非空的进场动画列表数据*/
                .first(new Func1<EnterRoomResListModel, Boolean>() {
                    @Override
                    public Boolean call(EnterRoomResListModel enterRoomResListModel) {
                        return hasItems(enterRoomResListModel);
                    }

                    public Boolean hasItems(EnterRoomResListModel enterRoomResListModel) {
                        return enterRoomResListModel != null && enterRoomResListModel.common_resource != null && enterRoomResListModel.common_resource.size() != 0;
                    }
                }).onErrorReturn(new Func1<Throwable, EnterRoomResListModel>() {
                    @Override
                    public EnterRoomResListModel call(Throwable throwable) {
                        return fallback(throwable);
                    }

                    public EnterRoomResListModel fallback(Throwable throwable) {
                        return null;
                    }
                }).filter(new Func1<EnterRoomResListModel, Boolean>() {
                    @Override
                    public Boolean call(EnterRoomResListModel enterRoomResListModel) {
                        return hasItems(enterRoomResListModel);
                    }

                    public Boolean hasItems(EnterRoomResListModel enterRoomResListModel) {
                        return enterRoomResListModel != null && enterRoomResListModel.common_resource != null && enterRoomResListModel.common_resource.size() != 0;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<EnterRoomResListModel>() {
                    @Override
                    public void call(EnterRoomResListModel enterRoomResListModel) {
                        saveAndDownload(enterRoomResListModel);
                    }

                    public void saveAndDownload(EnterRoomResListModel enterRoomResListModel) {
                        // Re-saves the chosen list in memory and on disk, whether it came from the
                        // network or the cache. The subscription is not awaited.
                        resCache.saveAsync(enterRoomResListModel)
                                .subscribe(new DefaultSubscriber("saveEnterRoomListModelObs"));

                        // Null items are skipped. The loop only starts background work and returns
                        // without waiting, so the getters may still return null right after.
                        int size = enterRoomResListModel.common_resource.size();
                        for (int i = 0; i < size; i++) {
                            EnterRoomResListModel.ResItem enterRoomResModel = enterRoomResListModel.common_resource.get(i);
                            if (enterRoomResModel == null) {
                                continue;
                            }

                            // The pair of res_type and bz_type selects the action, and pairs not
                            // matched below are ignored. res_type 1 loads pic as a bitmap.
                            // res_type 6 with bz_type 5 only records the resolved URL for
                            // getResPath.
                            switch (enterRoomResModel.resType) {
                                case 1:
                                    String url = ImageUrlBuilder.resolveUrl(enterRoomResModel.pic);
                                    BitmapUtils.loadBitmapAsync(url, enterRoomResModel.resId, bitmapCallback);
                                    break;
                                case 3:
                                    if (enterRoomResModel.bzType == 1) { /*下载Lottie动画*/
                                        // Lottie and SVGA downloads use pic exactly as given,
                                        // while the other branches pass it through
                                        // ImageUrlBuilder.resolveUrl first. The MD5 of this raw
                                        // link names both the downloaded file and the cache
                                        // folder.
                                        String downloadLink = enterRoomResModel.pic;
                                        downloadLottie(enterRoomResModel.resId, downloadLink, 0);
                                    } else if (enterRoomResModel.bzType == 2) { /*下载通用资源*/
                                        String pic = ImageUrlBuilder.resolveUrl(enterRoomResModel.pic);
                                        ResourceCacheManager.getInstance().downloadResource(pic, "common", true);
                                    } else if (enterRoomResModel.bzType == bundleType) { /*下载svga动画*/
                                        String downloadLink = enterRoomResModel.pic;
                                        downloadSvga(enterRoomResModel.resId, downloadLink, 0);
                                    }
                                    break;
                                case 4:
                                    if (enterRoomResModel.bzType == 3) {
                                        String pic = ImageUrlBuilder.resolveUrl(enterRoomResModel.pic);
                                        ResourceCacheManager.getInstance().downloadResource(pic, "common", true);
                                    }
                                    break;
                                case 5:/*下载svga动画*/
                                    if (enterRoomResModel.bzType == 5) {
                                        String downloadLink = enterRoomResModel.pic;
                                        downloadSvga(enterRoomResModel.resId, downloadLink, 0);
                                    }
                                    break;
                                case 6:
                                    if (enterRoomResModel.bzType == 5) {
                                        String pkUrl = ImageUrlBuilder.resolveUrl(enterRoomResModel.pic);
                                        resCache.putPath(enterRoomResModel.resId, pkUrl);
                                    }
                                    break;
                            }
                        }
                    }
                });
    }

    /**
     * Returns the resolved URL stored for a res_type 6, bz_type 5 item. It returns null if no list
     * has been processed yet or the list had no such id.
     */
    public String getResPath(int resId) {
        return resCache.getPath(resId);
    }

    private void downloadLottie(final int id, final String link, final int count) {
        // Each stage drops the id once its work is done, so the chain stops at the first source
        // that yields a composition: the memory cache, then an unzipped folder, then a fresh
        // download. The chain is subscribed right here, and every step after observeOn runs on a
        // computation thread.
        Observable
                .just(id)
                .observeOn(Schedulers.computation())
                .filter(new Func1<Integer, Boolean>() {
                    @Override
                    public Boolean call(Integer id) {
                        return isNotCached(id);
                    }

                    public Boolean isNotCached(Integer id) {
                        return resCache.getComposition(id) == null;
                    }
                })
                .filter(new Func1<Integer, Boolean>() {

                    private File file;

                    @Override
                    public Boolean call(Integer id) {
                        return loadLocalLottie(id);
                    }

                    // Returns true, meaning go on to download, only when no usable JSON file is
                    // found, and deletes the bad folder first so the later unzip starts clean.
                    // When JSON is found, it returns false at once, even though the composition is
                    // built later, in the callback.
                    public Boolean loadLocalLottie(Integer id) {
                        file = findLottieFile(link);
                        Boolean loaded;
                        if (file == null) {
                            FileUtils2.deleteFile(resFolder(link));
                            loaded = true;
                        } else {
                            JSONObject animationJsonObj = LottieHelper.readJsonFile(file);
                            if (animationJsonObj == null) {
                                FileUtils2.deleteFile(resFolder(link));
                                loaded = true;
                            } else {
                                // If parsing yields null, the folder is deleted and nothing is
                                // cached, so the next downloadLottie call for this id downloads
                                // again.
                                LottieHelper.loadComposition(animationJsonObj, new LottieHelper.CompositionCallback() {
                                    @Override
                                    public void onCompositionReady(LottieComposition composition) {
                                        if (composition != null) {//或有可能，出现composition=null，解析不成功
                                            resCache.putComposition(id, composition);
                                            resCache.putAssetPath(id, file.getParent());
                                        } else {
                                            FileUtils2.deleteFile(resFolder(link));
                                        }
                                    }
                                });
                                loaded = false;
                            }
                        }

                        return loaded;
                    }
                })
                .concatMap(new Func1<Integer, Observable<DownloadTask>>() {
                    @Override
                    public Observable<DownloadTask> call(Integer id) {
                        return downloadFile(id);
                    }

                    // Saves into the shared download directory under the MD5 of the link, the same
                    // name resFolder uses for the link's cache folder.
                    public Observable<DownloadTask> downloadFile(Integer i) {
                        ReqDonwloadParam param = new ReqDonwloadParam(link);
                        param.folder = StoragePaths.getDownloadDir();
                        param.fileName = Md5Utils.md5OfString(link);

                        return DownloadManager2.download(param);
                    }
                })
                .filter(new Func1<DownloadTask, Boolean>() {
                    @Override
                    public Boolean call(DownloadTask rspDownloadInfo) {
                        return isDownloaded(rspDownloadInfo);
                    }

                    // On failure, starts a whole new downloadLottie chain with count+1 and drops
                    // the current item. That new chain rechecks memory and the folder first. For
                    // example, attempts at counts 0, 1 and 2 fail and each schedules the next, and
                    // the attempt at count 3 fails and stops, since 3 < maxRetries is false.
                    public Boolean isDownloaded(DownloadTask rspDownloadInfo) {
                        boolean success = rspDownloadInfo != null && rspDownloadInfo.isSuccess();
                        if (!success && count < maxRetries) {
                            downloadLottie(id, link, count + 1);
                        }
                        return success;
                    }
                })
                .map(new Func1<DownloadTask, File>() {
                    @Override
                    public File call(DownloadTask rspDownloadInfo) {
                        return toFile(rspDownloadInfo);
                    }

                    public File toFile(DownloadTask rspDownloadInfo) {
                        // Rebuilds the path from the task's file name, and the next filter drops
                        // it if that file does not exist.
                        return new File(StoragePaths.getDownloadDir(), rspDownloadInfo.getFileName());
                    }
                })
                .filter(new Func1<File, Boolean>() {
                    @Override
                    public Boolean call(File file) {
                        return isExisting(file);
                    }

                    public Boolean isExisting(File file) {
                        return file != null && file.exists();
                    }
                })
                .filter(new Func1<File, Boolean>() {
                    @Override
                    public Boolean call(File file) {
                        return unzipToCache(file);
                    }

                    // Unzips into a cacheDir subfolder named after the downloaded file. With the
                    // requested MD5 name, this is the folder that findLottieFile searches next. An
                    // IOException is printed and treated as a failed unzip, which ends the chain
                    // without scheduling a retry.
                    public Boolean unzipToCache(File file) {
                        Boolean unzipped;
                        try {
                            unzipped = ZipUtil.unzipFile(file.getAbsolutePath(),
                                    cacheDir + File.separator + file.getName());
                        } catch (IOException e) {
                            ThrowableExtension.printStackTrace(e);
                            unzipped = false;
                        }

                        return unzipped;
                    }
                })
                .doOnNext(new Action1<File>() {

                    private File animFile;

                    @Override
                    public void call(File file) {
                        loadLottie(file);
                    }

                    // Repeats the local lookup on the fresh unzip. Every miss deletes the folder,
                    // so a later call can download again.
                    public void loadLottie(File file) {
                        animFile = findLottieFile(link);
                        if (animFile == null) {
                            FileUtils2.deleteFile(resFolder(link));
                        } else {
                            JSONObject animationJsonObj = LottieHelper.readJsonFile(animFile);
                            if (animationJsonObj == null) {
                                FileUtils2.deleteFile(resFolder(link));
                            } else {
                                LottieHelper.loadComposition(animationJsonObj, new LottieHelper.CompositionCallback() {
                                    @Override
                                    public void onCompositionReady(LottieComposition composition) {
                                        if (composition != null) {
                                            resCache.putComposition(id, composition);
                                            resCache.putAssetPath(id, animFile.getParent());
                                        } else {
                                            FileUtils2.deleteFile(resFolder(link));
                                        }

                                    }
                                });
                            }
                        }
                    }
                })
                .subscribe(new DefaultSubscriber("loadEnterRAnimRes to memory..."));
    }


    private void downloadSvga(final int id, final String link, final int count) {
        // Follows the same staged flow as downloadLottie, but the cached value is the File
        // returned by findSvgaFile itself, with no parsing step, so a found file is stored at
        // once.
        Observable
                .just(id)
                .observeOn(Schedulers.computation())
                .filter(new Func1<Integer, Boolean>() {
                    @Override
                    public Boolean call(Integer id) {
                        return isNotCached(id);
                    }

                    public Boolean isNotCached(Integer id) {
                        return resCache.getFile(id) == null;
                    }
                })
                .filter(new Func1<Integer, Boolean>() {

                    private File file;

                    @Override
                    public Boolean call(Integer id) {
                        return loadLocalSvga(id);
                    }

                    // Returns true, meaning download, only when no SVGA file is found. cacheFile
                    // builds the same MD5-named path as resFolder, so this clears any partial
                    // unzip first.
                    public Boolean loadLocalSvga(Integer id) {
                        file = findSvgaFile(link);
                        Boolean loaded;
                        if (file == null) {
                            FileUtils2.deleteFile(cacheFile(link));
                            loaded = true;
                        } else {
                            resCache.putFile(id, file);
                            loaded = false;
                        }

                        return loaded;
                    }
                })
                .concatMap(new Func1<Integer, Observable<DownloadTask>>() {
                    @Override
                    public Observable<DownloadTask> call(Integer id) {
                        return downloadFile(id);
                    }

                    public Observable<DownloadTask> downloadFile(Integer i) {
                        ReqDonwloadParam param = new ReqDonwloadParam(link);
                        param.folder = StoragePaths.getDownloadDir();
                        param.fileName = Md5Utils.md5OfString(link);

                        return DownloadManager2.download(param);
                    }
                })
                .filter(new Func1<DownloadTask, Boolean>() {
                    @Override
                    public Boolean call(DownloadTask rspDownloadInfo) {
                        return isDownloaded(rspDownloadInfo);
                    }

                    // Retries the same way as downloadLottie: up to 4 attempts in total, each a
                    // new chain that first rechecks the cache and the folder.
                    public Boolean isDownloaded(DownloadTask rspDownloadInfo) {
                        boolean success = rspDownloadInfo != null && rspDownloadInfo.isSuccess();
                        if (!success && count < maxRetries) {
                            downloadSvga(id, link, count + 1);
                        }
                        return success;
                    }
                })
                .map(new Func1<DownloadTask, File>() {
                    @Override
                    public File call(DownloadTask rspDownloadInfo) {
                        return toFile(rspDownloadInfo);
                    }

                    public File toFile(DownloadTask rspDownloadInfo) {
                        return new File(StoragePaths.getDownloadDir(), rspDownloadInfo.getFileName());
                    }
                })
                .filter(new Func1<File, Boolean>() {
                    @Override
                    public Boolean call(File file) {
                        return isExisting(file);
                    }

                    public Boolean isExisting(File file) {
                        return file != null && file.exists();
                    }
                })
                .filter(new Func1<File, Boolean>() {
                    @Override
                    public Boolean call(File file) {
                        return unzipToCache(file);
                    }

                    public Boolean unzipToCache(File file) {
                        Boolean unzipped;
                        try {
                            unzipped = ZipUtil.unzipFile(file.getAbsolutePath(),
                                    cacheDir + File.separator + file.getName());
                        } catch (IOException e) {
                            ThrowableExtension.printStackTrace(e);
                            unzipped = false;
                        }

                        return unzipped;
                    }
                })
                .doOnNext(new Action1<File>() {

                    private File animFile;

                    @Override
                    public void call(File file) {
                        loadSvga(file);
                    }

                    // Indexes the file from the fresh unzip. When it is missing, the folder is
                    // deleted and getFile stays null for this id.
                    public void loadSvga(File file) {
                        animFile = findSvgaFile(link);
                        if (animFile == null) {
                            FileUtils2.deleteFile(resFolder(link));
                        } else {
                            resCache.putFile(id, animFile);
                        }
                    }
                })
                .subscribe(new DefaultSubscriber("loadEnterRAnimRes to memory..."));
    }

    /**
     * Maps a link to cacheDir/<MD5 of link>, the folder every lookup and deletion for that link
     * uses.
     */
    private File resFolder(String link) {
        String fileName = Md5Utils.md5OfString(link);
        File resFolder = new File(cacheDir, fileName);

        return resFolder;
    }

    //判断动画缓存是否存在，存在则返回其json文件
    private File findLottieFile(String link) {
        // Walks the folder, then the bundle path inside it, then the JSON path, then the JSON file
        // itself. A missing folder returns null without deleting anything. Any later miss deletes
        // the whole folder, so a half-usable copy is never kept, and returns null.
        File resFileFolder = resFolder(link);
        File file;
        if (!FileUtils2.isDirectoryExists(resFileFolder.getAbsolutePath())) {
            file = null;
        } else {
            String bundleFilePath = FileUtils2.findBundlePath(resFileFolder.getAbsolutePath());
            if (StringUtils.isEmpty((CharSequence) bundleFilePath)) {
                FileUtils2.deleteFile(resFileFolder);
                file = null;
            } else {
                String jsonFilePath = FileUtils2.findJsonPath(bundleFilePath);
                if (StringUtils.isEmpty((CharSequence) jsonFilePath)) {
                    FileUtils2.deleteFile(resFileFolder);
                    file = null;
                } else {
                    file = new File(jsonFilePath);
                    if (!file.exists()) {
                        FileUtils2.deleteFile(resFileFolder);
                        file = null;
                    }
                }
            }
        }

        return file;
    }

    private File cacheFile(String link) {
        String fileName = Md5Utils.md5OfString(link);
        File resFolder = new File(cacheDir, fileName);

        return resFolder;
    }

    private File findSvgaFile(String link) {
        // Works like findLottieFile but with a single search step: the SVGA path that
        // FileUtils2.findSvgaFile finds inside the link's folder.
        File resFileFolder = resFolder(link);
        File file;
        if (!FileUtils2.isDirectoryExists(resFileFolder.getAbsolutePath())) {
            file = null;
        } else {
            String svgaFilePath = FileUtils2.findSvgaFile(resFileFolder.getAbsolutePath());
            if (StringUtils.isEmpty((CharSequence) svgaFilePath)) {
                FileUtils2.deleteFile(resFileFolder);
                file = null;
            } else {
                file = new File(svgaFilePath);
                if (!file.exists()) {
                    FileUtils2.deleteFile(resFileFolder);
                    file = null;
                }
            }
        }

        return file;
    }

    /**
     * These four readers return only what the async loaders have finished storing, and null for
     * any id not yet loaded or never loaded.
     */
    public Bitmap getBitmap(int resId) {
        return resCache.getBitmap(resId);
    }

    public File getFile(int resId) {
        return resCache.getFile(resId);
    }

    public LottieComposition getComposition(int resId) {
        return resCache.getComposition(resId);
    }

    public String getAssetPath(int resId) {
        return resCache.getAssetPath(resId);
    }
}
