/*
 * Downloads zip resources by URL and unpacks each one into a folder named after the MD5 of its
 * URL, inside one of three cache subdirectories picked by a kind string. downloadResource maps the
 * kind to a directory and starts an RxJava chain in downloadZipFromNet. That chain skips URLs
 * whose folder already has content, downloads into the shared download dir, renames the file with
 * a .zip suffix and, when asked, unzips it through unzipResource. A failed unzip deletes the zip
 * and the partial folder and triggers one full retry.
 */
package com.cyvozo.gift.util;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.common.storage.StoragePaths;
import com.quavatro.cyvozo.common.helper.Md5Utils;
import com.quavatro.cyvozo.network.download.DownloadManager2;
import com.quavatro.cyvozo.network.download.DownloadTask;
import com.quavatro.cyvozo.network.download.param.ReqDonwloadParam;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;

import java.io.File;
import java.io.IOException;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ResourceCacheManager {
    private static final String logTag = ResourceCacheManager.class.getSimpleName();
    private static ResourceCacheManager instance = null;
    /**
     * Holder idiom: the JVM creates INSTANCE only when this nested class is first used, and class
     * initialisation makes that creation happen once even across threads.
     */
    private static class SingletonHolder {
        private static final ResourceCacheManager INSTANCE = new ResourceCacheManager();
    }
    public static ResourceCacheManager getInstance(){
        if(instance == null){
            instance = ResourceCacheManager.SingletonHolder.INSTANCE;
        }
        return instance;
    }

    /**
     * These directories are computed once when the singleton is built, each as a subfolder of the
     * app cache dir.
     */
    private String spineResourceDir = ResourceUtils.getContext().getCacheDir().getAbsolutePath()+ File.separator +"spine_resource";
    private String senseTimeDir = ResourceUtils.getContext().getCacheDir().getAbsolutePath()+ File.separator +"sensetime";
    private String commonDir = ResourceUtils.getContext().getCacheDir().getAbsolutePath()+ File.separator +"common";

    /**
     * Re-derives the same path if the field is null, so the caller gets a non-null string.
     */
    public String getSpineResourceDir() {
        if(spineResourceDir == null){
            spineResourceDir = ResourceUtils.getContext().getCacheDir().getAbsolutePath()+ File.separator +"spine_resource";
        }
        return spineResourceDir;
    }

    public String getSenseTimeDir() {
        if(senseTimeDir == null){
            senseTimeDir = ResourceUtils.getContext().getCacheDir().getAbsolutePath()+ File.separator +"sensetime";
        }
        return senseTimeDir;
    }

    public String getCommonDir() {
        if(commonDir == null){
            commonDir = ResourceUtils.getContext().getCacheDir().getAbsolutePath()+ File.separator +"common";
        }
        return commonDir;
    }

    /**
     * Maps a kind string to its directory: null or empty gives null, each of the three known kinds
     * gives its own folder, and any other value falls back to the spine folder. For example,
     * "common" gives <cache>/common and "foo" gives <cache>/spine_resource.
     */
    private String getDirByKind(String kind)
    {
        String ret = null;
        if(StringUtils.isEmpty((CharSequence) kind)){
            return ret;
        }

        switch (kind)
        {
            case "spine_resource":
                ret = getSpineResourceDir();
                break;
            case "sensetime":
                ret = getSenseTimeDir();
                break;
            case "common":
                ret = getCommonDir();
                break;
            default:
                ret = getSpineResourceDir();
                break;
        }

        return ret;
    }

    /**
     * Returns quietly when the URL or kind is empty. Past that check the kind is non-empty, so
     * getDirByKind never yields null here. The first attempt passes reLoad false so that one retry
     * is still allowed.
     */
    public void downloadResource(String strUrl, String fileResourceKind, boolean needZipToFile)
    {
        if(StringUtils.isEmpty((CharSequence) strUrl) || StringUtils.isEmpty((CharSequence) fileResourceKind)){
            return;
        }
        String _fileResourceDir = getDirByKind(fileResourceKind);
        downloadZipFromNet(strUrl, _fileResourceDir, needZipToFile, false);
    }

    /**
     * Counts a path as present only when it is an existing directory with at least one entry;
     * listFiles returns null for non-directories or on an I/O error, and that is treated like an
     * empty folder.
     */
    public static boolean isResourceExist(String path){

        boolean ret = false;
        if(FileUtils2.isDirectoryExists(path)){
            Logger.debug("----------->1");
            ret = true;
        }else{
            Logger.debug("----------->2");
            ret = false;
        }

        if(ret){
            File file = new File(path);
            File[] files = file.listFiles();
            if(files != null && files.length != 0)
            {
                Logger.debug("----------->3");
                ret = true;
            }else
            {
                Logger.debug("----------->4");
                ret = false;
            }
        }
        Logger.debug("isFileExist--->"+ret);
        return ret;
    }
    /**
     * synchronized only covers building and subscribing the chain; the steps after observeOn run
     * on the computation scheduler outside this lock.
     */
    private synchronized void downloadZipFromNet(String zipUrl, String spineFilePath, boolean needZipToFile, boolean reLoad)
    {
        final String spineZipUrl = zipUrl;
        final String totalPath = spineFilePath;


        // The MD5 of the URL names both the downloaded file and the unzip folder, so the existence
        // check below and the unzip target refer to the same place.
        String loadFileileName = Md5Utils.md5OfString(spineZipUrl);
        final String finalLoadFileileName = loadFileileName;
        Observable.just(spineZipUrl)
                .filter(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String spineFilename) {
                        return !TextUtils.isEmpty(spineZipUrl);
                    }
                })
                .filter(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String spineUrlName) {
                        // Skips the download when totalPath/<md5> already holds files, so repeated
                        // calls for a resource that is already unpacked stop here.
                        String spineFilePath = totalPath+ File.separator + finalLoadFileileName;
                        boolean isSpineExist = ResourceCacheManager.isResourceExist(spineFilePath);
                        Logger.debug("isSpineExist: %s, spineFilePath: %s, spineZipUrl: %s", isSpineExist, spineFilePath, spineUrlName);
                        return !isSpineExist;
                    }
                })
                .concatMap(new Func1<String, Observable<DownloadTask>>() {
                    @Override
                    public Observable<DownloadTask> call(String spineUrl) {
                        ReqDonwloadParam param = new ReqDonwloadParam(spineUrl);
                        // Recomputes the same hash because the element is the URL itself; the file
                        // goes to the shared download dir, not to the kind directory.
                        param.fileName = Md5Utils.md5OfString(spineUrl);
                        param.folder = StoragePaths.getDownloadDir();
                        return DownloadManager2.download(param);
                    }
                })
                .filter(new Func1<DownloadTask, Boolean>() {
                    @Override
                    public Boolean call(DownloadTask rspDownloadInfo) {
                        // Drops null or unsuccessful tasks, so a failed download ends the chain
                        // with no retry.
                        return rspDownloadInfo != null && rspDownloadInfo.isSuccess();
                    }
                })
                .observeOn(Schedulers.computation())
                .map(new Func1<DownloadTask, File>() {
                    @Override
                    public File call(DownloadTask rspDownloadInfo) {
                        // Appends .zip by renaming the file inside the download dir. The path is
                        // joined by plain concatenation, so it relies on getDownloadDir() ending
                        // with a separator.
                        String spineZipName = rspDownloadInfo.getFileName() + ".zip";
                        String spineZipPath = StoragePaths.getDownloadDir() + spineZipName;
                        FileUtils2.renameFile(StoragePaths.getDownloadDir(), rspDownloadInfo.getFileName(), spineZipName, true);
                        File checkFile = new File(spineZipPath);
                        return checkFile;
                    }
                })
                .filter(new Func1<File, Boolean>() {
                    @Override
                    public Boolean call(File file) {
                        return file.exists();
                    }
                })
                .filter(new Func1<File, Boolean>() {
                    @Override
                    public Boolean call(File file) {
                        // Returns needZipToFile either way; when it is false the chain stops here,
                        // leaving only the renamed zip in the download dir.
                        if (needZipToFile == false)
                        {
                            return false;
                        }
                        return needZipToFile;
                    }
                })
                .concatMap(new Func1<File, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(File file) {
                        // Strips the suffix to get the hash back, so <md5>.zip becomes <md5>, and
                        // the unzip folder matches the name checked by the second filter.
                        String resFolderName = file.getName().replace(".zip", "");
                        return unzipResource(file.getAbsolutePath(), totalPath, resFolderName);
                    }
                })
                .doOnNext(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        // retry the whole download once when unzipping failed
                        if (!aBoolean && (!reLoad))
                        {
                            // The retry passes reLoad true, so a second unzip failure does not
                            // retry again. Because unzipResource already deleted the zip and the
                            // folder, the retry is not skipped at the existence check.
                            downloadZipFromNet(spineZipUrl, totalPath, needZipToFile, true);
                        }
                    }
                })
                .subscribe(new DefaultSubscriber("CommResourceDownloadManager downloadZipFileFromNet()"));
    }

    /**
     * As in downloadZipFromNet, synchronized only guards creating the Observable; the unzip itself
     * runs later on the computation scheduler through subscribeOn.
     */
    private synchronized Observable<Boolean> unzipResource(final String spineZipFilePath, final String totalPath, final String spineFolderName) {
        return Observable.fromCallable(new Func0<Boolean>() {
            @Override
            public Boolean call() {
                boolean isUnZip=false;
                try {

                    String filePath = totalPath  +File.separator+  spineFolderName;
                    // Unzips into totalPath/<folder>; an IOException leaves isUnZip false, so it
                    // is handled the same way as a reported failure.
                    isUnZip = ZipUtil.unzipFile(spineZipFilePath, filePath);
                }catch(IOException e){
                    ThrowableExtension.printStackTrace(e);
                }

                // On failure both the zip and any partly extracted folder are removed, so
                // isResourceExist cannot take leftovers for a complete resource on the next call.
                if(!isUnZip){
                    FileUtils2.deletePath(spineZipFilePath);
                    FileUtils2.deletePath(totalPath  +File.separator+  spineFolderName);
                }

                return isUnZip;
            }
        }).subscribeOn(Schedulers.computation());
    }


}
