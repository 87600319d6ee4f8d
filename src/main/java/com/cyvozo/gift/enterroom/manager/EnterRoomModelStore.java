/*
 * Fetches the list of entry animation resources from the server, keeps the list and its version in
 * a persistent cache, and downloads, unzips and indexes each SVGA effect in memory. preload, or a
 * lookup miss in getFile, calls requestEnterRoomList, which sends the cached version (0 when
 * none). The response goes to updateResources, which picks either the new list or the cached one
 * and passes it to downloadAnimResources. Each qualifying item runs its own Rx pipeline on the IO
 * scheduler, which ends by putting the extracted file into idFileMap for getFile to read.
 * idFileMap is a concurrent map because those pipelines write to it off the caller's thread.
 */
package com.cyvozo.gift.enterroom.manager;

import android.support.annotation.RestrictTo;
import android.support.annotation.WorkerThread;

import com.cyvozo.gift.util.FileUtils2;
import com.cyvozo.gift.util.GiftPaths;
import com.cyvozo.gift.util.ZipUtils;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.storage.CacheDirs;
import com.quavatro.cyvozo.common.audio.Md5Utils;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.config.ChannelConfig;
import com.quavatro.cyvozo.mechanism.http.HttpRequests;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.mechanism.user.store.CachedValue;
import com.quavatro.cyvozo.network.builder.URLBuilder;
import com.quavatro.cyvozo.network.download.DownloadClient;
import com.quavatro.cyvozo.network.download.DownloadInfo;
import com.quavatro.cyvozo.network.download.param.ReqDonwloadParam;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.BaseResponse;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rx.functions.Func1;
import rx.Observable;

/**
 * 进场资源接口调用、缓存模块类
 */

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class EnterRoomModelStore {
   
    private final int defaultVersion = 1;
    /**
     * Counts extra attempts after the first: with the check count < maxRetryCount, a failing link
     * is tried at counts 0, 1, 2 and 3, four downloads in all.
     */
    private final int maxRetryCount = 3; // 下载动画图片重试次数

    /**
     * Resource id to extracted .svga file; written through putFile and read by getFile and
     * getCachedFile.
     */
    private final Map<Integer, File> idFileMap = new ConcurrentHashMap<>(); // 动画资源加载到内存时保存的地方
    /**
     * Persists the last accepted list, so its version is sent with the next request and its
     * resources are reused when the server returns nothing new.
     */
    private final CachedValue<EnterRoomListModel> modelCache = new CachedValue<>(GiftPaths.enterRoomResourceCache, EnterRoomListModel.class);

    private final String cacheDirName = ChannelConfig.isTestServer() ? "enterRTest" : "enterR"; // 测试服务器与正式服务器的存放地址要区分开
    /**
     * Each link is unzipped into a subfolder here named by the MD5 of the link, which is where
     * getResFile and getValidFile look for it.
     */
    private String cacheFolderPath = AppContexts.getAppContext().getCacheDir().getAbsolutePath() + File.separator + cacheDirName; // 动画资源缓存目录

    @WorkerThread
    public void preload() {
        requestEnterRoomList();
    }

    private void requestEnterRoomList() {
        EnterRoomListModel model = modelCache.getValue();
        sendRequest(responseHandler, versionOf(model));
    }

    private int versionOf(EnterRoomListModel model) {
        return model != null ? model.version : 0;
    }

    /**
     * 服务端资源列表数据返回
     */
    private HttpCallback<BeanResponse<EnterRoomListModel>> responseHandler = new HttpCallback() {
        @Override
        public void onSuccess(BaseResponse response) {
            handleResponse((BeanResponse<EnterRoomListModel>) response);
        }

        // A failed request downloads nothing; the next getFile miss sends the request again.
        @Override
        public void onFail(int code, String msg) {
        }

        public void handleResponse(BeanResponse<EnterRoomListModel> rsp) {
            // Only a successful response carrying data reaches updateResources; anything else is
            // dropped without falling back to the cache.
            boolean isSuccess = rsp != null && rsp.isSuccess() && rsp.getData() != null;
            if (isSuccess) {
                EnterRoomListModel listModel = rsp.getData();
                updateResources(listModel);
            }
        }
    };

    /**
     * 根据服务端返回的资源进行资源更新
     *
     * @param model 服务端返回的资源
     */
    private void updateResources(EnterRoomListModel model) {
        // An empty server list still runs downloads from the cached list, so files missing from
        // memory and disk are fetched again.
        if (model == null || CollectionUtils.isEmpty(model.resource)) {
            EnterRoomListModel cache = modelCache.getValue();
            if (cache != null) {
                downloadAnimResources(cache.resource);
            }
            return;
        }

        EnterRoomListModel cache = modelCache.getValue();

        IKLog.debug("update verify res,服务端版本号：" + model.version + "  本地缓存版本号：" + versionOf(cache));
        // Any different version, higher or lower, replaces the cache. Example: cached 3 and server
        // 4 stores 4 and downloads its resources; server 3 reuses the cached list, whose items
        // already in memory or on disk are skipped.
        if (cache == null || model.version != cache.version) {
            modelCache.setValue(model);
            downloadAnimResources(model.resource);
        } else {
            downloadAnimResources(cache.resource);
        }
    }

    /**
     * 下载服务端返回的进场资源
     *
     * @param resources 服务端返回的资源列表
     */
    private void downloadAnimResources(ArrayList<EnterRoomResListModel.ResItem> resources) {
        if (CollectionUtils.isEmpty(resources)) {
            return;
        }

        for (EnterRoomResListModel.ResItem model : resources) {
            // Only items with resType 3 and bzType 4, the SVGA effects, are downloaded; every
            // other item is ignored.
            switch (model.resType) {
                case 3://动效
                    if (model.bzType == 4) {//资源类型是svga时
                        downloadAnimRes(model.resId, model.pic, 0);
                    }
                    break;
            }
        }
    }

    /**
     * 下载进场动效模块
     *
     * @param id    资源id
     * @param link  动效资源地址
     * @param count 下载失败重试次数
     */
    private void downloadAnimRes(final int id, final String link, final int count) {
        // 1、判读内存中是否存在，不存在的时候，走下载流程，下载成功后，内存中存一份
        Observable.just(id)
                .observeOn(rx.schedulers.Schedulers.io())
                .filter(new Func1<Integer, Boolean>() {
                    @Override
                    public Boolean call(Integer id) {
                        return getCachedFile(id) == null;
                    }
                })
                .filter(new Func1<Integer, Boolean>() {
                    @Override
                    public Boolean call(Integer id) {
                        File file = getValidFile(link); // 2、查看当前缓存目录下，是否有未失效的文件
                        if (file != null && file.exists()) {
                            // A valid extraction left on disk by an earlier run is indexed without
                            // downloading again.
                            putFile(id, file);
                            return false;
                        }
                        return true;
                    }
                })
                .flatMap(new Func1<Integer, Observable<DownloadInfo>>() {
                    @Override
                    public Observable<DownloadInfo> call(Integer i) { // 3、下载的文件
                        // The archive is saved under the MD5 of the link in the shared download
                        // folder, so the same link always maps to the same file name.
                        ReqDonwloadParam param = new ReqDonwloadParam(link);
                        param.folder = CacheDirs.getV2ResourceDownDir();
                        param.fileName = Md5Utils.md5OfString(link);
                        return DownloadClient.download(param);
                    }
                })
                .filter(new Func1<DownloadInfo, Boolean>() {
                    @Override
                    public Boolean call(DownloadInfo rspDownloadInfo) {
                        boolean isDownloadOk = rspDownloadInfo != null && rspDownloadInfo.isSuccess(); // 4、下载是否成功
                        // A failed download ends this chain; the retry is a separate recursive
                        // pipeline with count + 1, not a resubscription of this one.
                        if (!isDownloadOk && count < maxRetryCount) {
                            downloadAnimRes(id, link, count + 1);
                        }

                        return isDownloadOk;
                    }
                })
                .map(new Func1<DownloadInfo, File>() {
                    @Override
                    public File call(DownloadInfo rspDownloadInfo) {
                        return new File(CacheDirs.getV2ResourceDownDir(), rspDownloadInfo.getFileName());
                    }
                })
                .filter(new Func1<File, Boolean>() {
                    @Override
                    public Boolean call(File file) {
                        return file != null && file.exists();
                    }
                })
                .filter(new Func1<File, Boolean>() { // 5、解压文件
                    @Override
                    public Boolean call(File file) {
                        try {
                            // The destination folder is named after the archive, which was
                            // requested as the MD5 of the link, matching the folder getResFile
                            // computes; an IOException counts as failure.
                            return ZipUtils.unzip(file.getAbsolutePath(), cacheFolderPath + File.separator + file.getName());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return false;
                    }
                })
                .doOnNext(new rx.functions.Action1<File>() {//6、放到内存里
                    @Override
                    public void call(File file) {
                        // The .svga file is located again inside the extracted folder rather than
                        // taken from the archive path, so the map holds the animation file itself.
                        File animFile = getValidFile(link);
                        if (animFile != null && animFile.exists()) {
                            putFile(id, animFile);
                        }
                    }
                })
                .subscribe(new DefaultSubscriber("loadEnterRAnimRes to memory..."));
    }

    // 获取SVGA文件的存放地址
    private File getResFile(String link) {
        String fileName = Md5Utils.md5OfString(link);
        return new File(cacheFolderPath, fileName);
    }

    /**
     * SVGA文件是否有效：
     * 1、文件夹路径存在，但是没有SVGA文件，删除文件
     * 2、svga文件存在,但是文件不存在时，删除文件
     */
    private File getValidFile(String link) {
        File resFileFolder = getResFile(link);
        // A missing folder means nothing was extracted yet; null is returned without deleting
        // anything.
        if (!FileUtils2.isDirectoryExists(resFileFolder.getAbsolutePath())) return null;
        String svgaFilePath = FileUtils2.findSvgaFile(resFileFolder.getAbsolutePath());
        if (StringUtils.isEmpty((CharSequence) svgaFilePath)) {
            // A folder without a found SVGA file is deleted, so the next pipeline downloads and
            // unzips it afresh.
            FileUtils2.deleteFile(resFileFolder);
            return null;
        }else {
            File svgaFile = new File(svgaFilePath);
            if (!svgaFile.exists()) {
                FileUtils2.deleteFile(resFileFolder);
                return null;
            }
            return svgaFile;
        }
    }

    public void putFile(int id, File file) {
        idFileMap.put(id, file);
    }

    public File getFile(int id) {
        // An empty map means nothing has loaded yet, so the list is requested; with an empty map
        // the lookup below also misses, so two requests go out in that case.
        if (idFileMap.size() == 0) {
            requestEnterRoomList();
        }
        File temp = idFileMap.get(id);
        if (temp == null) { // 读取不到活动资源，重新发起资源请求
            requestEnterRoomList();
        }
        // Returns at once; a file requested now only becomes visible on a later call.
        return temp;
    }

    /**
     * Same lookup as getFile but never sends a request, so the download pipeline can call it
     * without starting another list request.
     */
    private File getCachedFile(int id) {
        if (idFileMap.size() == 0) {
            return null;
        }

        File temp = idFileMap.get(id);
        if (temp == null) {
            return null;
        }
        return temp;
    }

    //请求进场图片列表
    private void sendRequest(HttpCallback<BeanResponse<EnterRoomListModel>> handler, int version) {
        EnterRoomResParam param = new EnterRoomResParam();
        // Sent as text, for example "0" when no list is cached.
        param.version = String.valueOf(version);
        BeanResponse<EnterRoomListModel> rsp = new BeanResponse<>(EnterRoomListModel.class);
        HttpRequests.send(param, rsp, handler, (byte) 0).subscribe();

    }

    /**
     * Shape of both the server list and the persisted cache entry; version is compared as is in
     * updateResources.
     */
    private static class EnterRoomListModel extends BaseModel {
        private static final long serialVersionUID = 1L;

        public int version;
        public ArrayList<EnterRoomResListModel.ResItem> resource;
    }

    /**
     * 进场列表参数
     */
    @URLBuilder.RequestConfig(name = "COMMON_RESOURCE", builder = InkeDefaultURLBuilder.class)
    public class EnterRoomResParam extends ParamEntity {
        public String version;
    }

}
