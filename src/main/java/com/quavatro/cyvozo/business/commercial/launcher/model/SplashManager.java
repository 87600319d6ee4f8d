/*
 * Singleton that picks, caches and shows the launch splash. On construction it reads the cached
 * payload and picks the record whose time window contains the current time. showCurrent then posts
 * an EventBus event: a decoded bitmap for images, or a local mp4 path for videos.
 * requestSplashIfNeeded fetches a fresh payload on the main looper, sending the md5 of the cached
 * one. It starts downloading the new image or video and stores the whole payload under the same
 * key that init reads, so the cached record and md5 only change when init runs again.
 */
package com.quavatro.cyvozo.business.commercial.launcher.model;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.reflect.TypeToken;
import com.cyvozo.gift.launchvideo.LaunchVideoDownloadManager;
import com.cyvozo.gift.splash.SplashVideoLoadSuccess;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.base.utils.download.Downloader;
import com.quavatro.cyvozo.base.utils.rx.RxExecutors;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.commercial.launcher.entity.RequestSplashInfoModel;
import com.quavatro.cyvozo.business.commercial.launcher.entity.SplashInfoModel;
import com.quavatro.cyvozo.business.commercial.launcher.entity.SplashModel;
import com.quavatro.cyvozo.common.storage.StoragePaths;
import com.quavatro.cyvozo.base.utils.text.TextHelper;
import com.quavatro.cyvozo.common.widget.ScreenUtils;
import com.quavatro.cyvozo.mechanism.bitmap.BitmapUtils;
import com.quavatro.cyvozo.mechanism.config.Pickles;
import com.quavatro.cyvozo.mechanism.event.SplashDownSuccessEvent;
import com.quavatro.cyvozo.mechanism.http.HttpRequester;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.mechanism.location.GeoLocation;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.BaseHttpResponse;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class SplashManager {
    private static final String TAG = SplashManager.class.getSimpleName();
    private ArrayList<SplashModel> splashList = new ArrayList();
    /**
     * The record shown by showCurrent; it stays null when no cached record is in its time window.
     */
    private SplashModel currentSplash;
    /**
     * Starts empty so the first request omits md5; init sets it from the cached payload even when
     * no record is picked.
     */
    private String lastMd5 = "";
    /**
     * Nothing is fetched unless some caller sets this to true before calling
     * requestSplashIfNeeded.
     */
    public boolean shouldRequest = false;

    private static SplashInfoModel loadSplashInfo() {
        // Reads the payload that saveSplashInfo stored under the same key, using a TypeToken so
        // the generic record list keeps its element type.
        return (SplashInfoModel) Pickles.getDefaultPickle().get("launch_data_to_disk", new TypeToken<SplashInfoModel>() {
        }.getType());
    }

    private SplashManager() {
        init();
    }

    public static SplashManager getInstance() {
        return SplashManager.InstanceHolder.instance;
    }

    public void init() {
        this.selectCurrentSplash();
    }

    // Picks the first cached record whose display window contains the current time.
    private void selectCurrentSplash() {
        SplashInfoModel model = loadSplashInfo();
        if (model != null && !CollectionUtils.isEmpty(model.record)) {
            // The record must satisfy d_start < current < d_end. For example, with d_start 100 and
            // d_end 200, it is picked at 150 but skipped at 100 and at 200.
            int current = (int) (System.currentTimeMillis() / 1000L);
            this.lastMd5 = model.md5;
            Iterator iterator = model.record.iterator();
            SplashModel splash;
            do {
                if (!iterator.hasNext()) {
                    // When the list runs out without a match, the method returns and currentSplash
                    // keeps its old value.
                    return;
                }
                splash = (SplashModel) iterator.next();
            } while (splash.d_end <= current || splash.d_start >= current);
            this.currentSplash = splash;
        }
    }

    /**
     * Returns a bitmap only when the image is already on disk and decodes to a usable bitmap.
     * Otherwise it starts a background download without a callback and returns null for this call,
     * so the image is only there on a later launch.
     */
    public Bitmap loadBitmap(SplashModel splash) {
        if (splash == null) {
            return null;
        } else {
            String url = ImageUrlBuilder.resolveUrl(splash.img);
            String path = this.getLocalPath(url);

            File file = new File(path);
            Object bitmap = null;
            if (file != null && file.exists()) {
                Bitmap bmp = BitmapUtils.decodeFile(path);
                if (BitmapUtils.isAvailable(bmp)) {
                    bitmap = bmp;
                } else {
                    // A file that fails to decode is deleted first. Without this, downloadSplash
                    // would see the file and skip the download.
                    file.delete();
                    getInstance().downloadSplash(splash, false);
                }
            } else {
                getInstance().downloadSplash(splash, false);
            }

            return (Bitmap) bitmap;
        }
    }

    final void showCurrent() {
        if (this.currentSplash != null) {
            switch (this.currentSplash.type) {
                case 1:
                    this.postImageEvent(this.currentSplash);
                    break;
                case 2:
                    this.playVideo(this.currentSplash);
                    break;
                default:
                    this.postImageEvent(this.currentSplash);
            }

        }
    }

    /**
     * The failure event, with null splash and bitmap, lets listeners go on without an image when
     * loadBitmap returns null.
     */
    private void postImageEvent(SplashModel splash) {
        Bitmap bitmap = this.loadBitmap(splash);
        if (bitmap == null) {
            EventBus.getDefault().post(new SplashDownSuccessEvent(null, null, false));
        } else {
            EventBus.getDefault().post(new SplashDownSuccessEvent(splash, bitmap, true));
        }

    }

    private void playVideo(SplashModel currentSplash) {
        if (currentSplash != null) {
            String outFilePath = LaunchVideoDownloadManager.create().getLaunchVideoPath();
            if (!StringUtils.isEmpty(outFilePath)) {
                File file = new File(outFilePath);
                // The event is posted only when the downloaded video is a regular file ending in
                // .mp4; in every other case nothing is posted.
                if (file.exists() && file.isFile() && file.getName().endsWith(".mp4")) {
                    EventBus.getDefault().post(new SplashVideoLoadSuccess(outFilePath, currentSplash.url, currentSplash.delay, currentSplash.skip));
                }
            }
        }

    }

    public void requestSplashIfNeeded() {
        if (this.shouldRequest) {
            (new Handler(Looper.getMainLooper())).post(new Runnable() {
                @Override
                public void run() {
                    SplashManager.this.requestSplashInfo();
                }
            });
        }

    }

    private void requestSplashInfo() {
        SplashManager.RequestSplashParam param = new SplashManager.RequestSplashParam();
        param.city = GeoLocation.getInstance().country;
        param.w = ScreenUtils.getScreenWidth(ResourceUtils.getContext());
        param.h = ScreenUtils.getScreenHeight(ResourceUtils.getContext());
        // The md5 of the cached payload is sent only when it is non-empty.
        if (!TextHelper.isEmpty(this.lastMd5)) {
            param.md5 = this.lastMd5;
        }

        ObjectResponse<RequestSplashInfoModel> rsp = new ObjectResponse<>(RequestSplashInfoModel.class);
        HttpRequester.request(param, rsp, new HttpCallback() {

            @Override
            public void onSuccess(BaseHttpResponse response) {
                handleResponse((ObjectResponse<RequestSplashInfoModel>) response);
            }

            @Override
            public void onFail(int code, String msg) {

            }

            public void handleResponse(ObjectResponse<RequestSplashInfoModel> rsp) {
                if (rsp != null && rsp.isSuccess()) {
                    RequestSplashInfoModel requestSplashInfoModel = rsp.getData();
                    if (requestSplashInfoModel != null && requestSplashInfoModel.data != null && !CollectionUtils.isEmpty(requestSplashInfoModel.data.record)) {
                        // Only the first record decides what is downloaded. With type 1 and an
                        // img, every valid image in the list is preloaded; with type 2 and a
                        // video, only that one video is downloaded.
                        SplashModel splash = requestSplashInfoModel.data.record.get(0);
                        if (splash != null) {
                            if (splash.type == 1 && !StringUtils.isEmpty(splash.img)) {
                                SplashManager.this.preloadSplashList(requestSplashInfoModel.data.record, false);
                            }

                            if (splash.type == 2 && !StringUtils.isEmpty(splash.video)) {
                                LaunchVideoDownloadManager.create().downloadVideo(splash.video);
                            }

                            // The payload is stored whenever the first record is non-null, even if
                            // its type matched neither download branch.
                            SplashManager.this.saveSplashInfo(requestSplashInfoModel.data);
                        }

                    }
                }
            }
        }, (byte) 0).subscribe();
    }

    /**
     * Preloads every valid record. Once one record qualifies for a callback, every later valid
     * record also downloads with a callback. For example, with needCallback true and records A
     * (not started yet), B (started) and C, A downloads without a callback while B and C download
     * with one. requestSplashInfo passes false, so its downloads never post events.
     */
    private void preloadSplashList(ArrayList<SplashModel> list, boolean needCallback) {
        if (list != null && list.size() >= 1) {
            int current = (int) (System.currentTimeMillis() / 1000L);
            int len = list.size();
            boolean isFirstCallback = false;

            for (int i = 0; i <= len - 1; ++i) {
                SplashModel splashModel = list.get(i);
                if (this.isValidSplash(splashModel)) {
                    if (needCallback && !isFirstCallback && splashModel.d_start < current) {
                        isFirstCallback = true;
                    }

                    this.downloadSplash(splashModel, isFirstCallback);
                }
            }

        }
    }

    /**
     * When the file already exists, nothing is downloaded, and the callback runs at once on the
     * calling thread only if isCallback is set. Otherwise the file is downloaded on the IO
     * executor to the path from getLocalPath, with the callback attached only if isCallback is
     * set.
     */
    private void downloadSplash(final SplashModel splash, final boolean isCallback) {
        final String url = ImageUrlBuilder.resolveUrl(splash.img);
        String filePath = this.getLocalPath(url);
        final Downloader.DownloadCallback callBack = new Downloader.DownloadCallback() {
            @Override
            public void onFailure(String error) {
            }

            @Override
            public void onSuccess(String filePath) {
                File file = new File(filePath);
                // The success event is posted only when the file decodes to a usable bitmap; a
                // failed decode posts nothing.
                if (file != null && file.exists()) {
                    Bitmap bitmap = BitmapUtils.decodeFile(filePath);
                    if (BitmapUtils.isAvailable(bitmap)) {
                        EventBus.getDefault().post(new SplashDownSuccessEvent(splash, bitmap, true));
                    }

                }
            }
        };
        final File pathFile = new File(filePath);
        if (pathFile != null && pathFile.exists()) {
            if (isCallback) {
                callBack.onSuccess(pathFile.getAbsolutePath());
            }
        } else {
            RxExecutors.Io.execute(new Runnable() {
                @Override
                public void run() {
                    Downloader.download(url, pathFile, isCallback ? callBack : null);
                }
            });
        }

    }

    // The cached file is named after the last path segment of the url.
    private String getLocalPath(String url) {
        // 47 is the character code of '/', so "cdn/img/pic.jpg" gives "pic.jpg". A url with no
        // slash gives index -1, so the whole url is used as the file name.
        int index = url.lastIndexOf(47);
        String fileName = url.substring(index + 1);
        return StoragePaths.getSplashDir() + fileName;
    }

    /**
     * The record must not have ended yet and must have both an img and a url; its start time is
     * not checked, so future splashes are preloaded too. For example, at now 150, a record with
     * d_start 300 and d_end 400 is valid, but one with d_end 150 is not.
     */
    private boolean isValidSplash(SplashModel splash) {
        int now = (int) (System.currentTimeMillis() / 1000L);
        return splash == null ? false : splash.d_end > now && !TextHelper.isEmpty(splash.img) && !TextHelper.isEmpty(splash.url);
    }

    private void saveSplashInfo(SplashInfoModel info) {
        Pickles.getDefaultPickle().put("launch_data_to_disk", info);
    }

    /**
     * The annotation ties these parameters to the FLASH_SCREEN endpoint key and its URL builder.
     * The city field is filled with the country from GeoLocation, and w and h with the screen
     * size.
     */
    @RequestAnnotations.ApiEndpoint(urlKey = "FLASH_SCREEN", builder = InkeDefaultURLBuilder.class)
    static class RequestSplashParam extends ParamEntity {
        public String city;
        public int w;
        public int h;
        public String md5;

        RequestSplashParam() {
        }
    }

    /**
     * Holder idiom: the JVM creates the instance on the first getInstance call. Since construction
     * calls init, the first call also reads the cached payload from disk.
     */
    private static class InstanceHolder {
        private static final SplashManager instance = new SplashManager();

        private InstanceHolder() {
        }
    }
}
