/*
 * Singleton holding short-video recording settings fetched from the server. loadConfig2 starts a
 * config request unless one has loaded or is in flight; a successful response goes through
 * applyConfig, which parses the JSON, copies domains, durations, flags and reply texts into
 * fields, decodes recording width, height and bitrate, and starts a watermark download. The guide
 * getters read the stored config and report off or null until it has loaded. Effect sets are
 * fetched in batches of up to ten categories, each non-empty response triggering the next batch.
 */
package com.quavatro.cyvozo.business.shortvideo.manager;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.json.JsonUtils;
import com.quavatro.cyvozo.base.utils.utils.CollectionUtils;
import com.quavatro.cyvozo.business.shortvideo.constant.ShortVideoConstants;
import com.quavatro.cyvozo.business.shortvideo.entity.EffectCategoryEntity;
import com.quavatro.cyvozo.business.shortvideo.entity.EffectEntity;
import com.quavatro.cyvozo.business.shortvideo.entity.EffectSetEntity;
import com.quavatro.cyvozo.business.shortvideo.entity.EffectSetResultEntity;
import com.quavatro.cyvozo.business.shortvideo.entity.FeedGetConfigResultModel;
import com.quavatro.cyvozo.business.shortvideo.helper.VideoPaths;
import com.quavatro.cyvozo.business.shortvideo.model.FeedCtrl;
import com.quavatro.cyvozo.common.helper.FileUtils2;
import com.quavatro.cyvozo.mechanism.image.DownloadObservables;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

import rx.Subscriber;
import rx.schedulers.Schedulers;

public final class RecordResourceManager {
    public FeedGetConfigResultModel config;

    public ArrayList<EffectCategoryEntity> categories = new ArrayList<EffectCategoryEntity>();
    public HashSet<EffectSetEntity> effectSets = new HashSet<EffectSetEntity>();
    private List<EffectEntity> effects = new ArrayList<EffectEntity>();
    private ArrayList<String> replies = new ArrayList<String>();

    public String resourceDomain = "";
    public String mediaDomain = "";
    public String musicDomain = "";
    private boolean configLoaded = false;// 已经加载过了录制资源文件
    private boolean configLoading = false;// 正在加载录制资源文件中...
    private boolean ready = false;

    public int recordState = 0;
    public int selectedIndex = -1;
    public int pendingCount;

    public int guideCount = 0;
    public int chatEnable = 0;

    /**
     * Caps retries across all failures for the lifetime of the singleton; it is only decremented,
     * never reset.
     */
    private int retryCount = 10;
    public int fileCount = 0;

    /**
     * Defaults stay until parseRecordParams replaces width, height and bitrate; fps is not changed
     * by the code here.
     */
    public int videoWidth = 540;
    public int videoHeight = 960;
    public int videoBitrate = 1500;
    public int videoFps = 15;

    public int longDuration = 60;
    public int verifyEnable = 1;

    private RecordResourceManager() {
    }

    public void loadConfig2() {
        if (!configLoaded && !configLoading) {

            // The callback's constructor sets configLoading before the request is sent, so a
            // repeated call meanwhile sends nothing; the .nomedia file below is ensured on every
            // call regardless.
            FeedCtrl.getFeedConfig(new ConfigRequestCallback()).subscribe(new DefaultSubscriber("RecordResourceManager loadConfig()"));
        }

        // 添加.nomedia 标识，不让系统扫描
        ensureNoMediaFile(new StringBuilder(VideoPaths.getFinishedVideoDir()).append(".nomedia").toString());
    }

    public boolean isRecordMode() {
        return recordState == 1;
    }

    /**
     * A failure is ignored and a null or empty resource list adds nothing, and either one ends the
     * batch chain.
     */
    private HttpCallback<ObjectResponse<EffectSetResultEntity>> effectSetCallback = new HttpCallback<ObjectResponse<EffectSetResultEntity>>() {


        @Override
        public void onSuccess(ObjectResponse<EffectSetResultEntity> rsp) {
            onEffectSetsResponse(rsp);
        }


        @Override
        public void onFail(int code, String msg) {

        }

        public void onEffectSetsResponse(ObjectResponse<EffectSetResultEntity> rsp) {
            if (rsp.getData() != null && !CollectionUtils.isEmpty(rsp.getData().resources)) {
                effectSets.addAll(rsp.getData().resources);
                // Asks for the next batch; the number of distinct stored sets serves as the offset
                // into categories.
                requestEffectSets();
            }
        }
    };

    /**
     * Expects name=value pairs split by &, with width at index 0, height at 1 and bitrate at 3;
     * only the prefix length is skipped, the names are not checked. Example:
     * ikWidth=720&ikHeight=1280&x=1&ikBr=2000 sets 720, 1280 and 2000. If height fails to parse,
     * the new width is kept with the old height and bitrate, and the error goes to CrashReport
     * instead of being thrown.
     */
    private void parseRecordParams(String params) {
        if (params != null) {
            String[] keys = params.split("&");
            try {
                String keyW = keys[0];
                String keyH = keys[1];
                String keyB = keys[3];
                videoWidth = Integer.parseInt(keyW.substring("ikWidth=".length(), keyW.length()));
                videoHeight = Integer.parseInt(keyH.substring("ikHeight=".length(), keyH.length()));
                videoBitrate = Integer.parseInt(keyB.substring("ikBr=".length(), keyB.length()));
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                IllegalArgumentException ex = new IllegalArgumentException("video_record_params is eror,content:" + params);
                CrashReport.postCatchedException(ex);

            }

        }
    }

    /**
     * Only dm_error 0 applies anything; otherwise all fields keep their values and configLoaded
     * stays false, and since onFail is not reached no retry starts until loadConfig2 is called
     * again.
     */
    private void applyConfig(String rsp) {
        FeedGetConfigResultModel shortVideoConfigEntity = JsonUtils.fromJson(rsp, FeedGetConfigResultModel.class);
        if (shortVideoConfigEntity != null) {
            if (shortVideoConfigEntity.dm_error == 0) {
                this.resourceDomain = shortVideoConfigEntity.resource_domain;
                this.mediaDomain = shortVideoConfigEntity.media_domain;
                this.longDuration = shortVideoConfigEntity.long_duration;
                this.verifyEnable = shortVideoConfigEntity.verify_enable;
                // The music domain is only replaced by a non-empty value, while the resource and
                // media domains are copied even when empty or null.
                if (!TextUtils.isEmpty(shortVideoConfigEntity.music_domain)) {
                    this.musicDomain = shortVideoConfigEntity.music_domain;
                }
                this.chatEnable = shortVideoConfigEntity.chat_enable;
                replies.clear();
                replies.addAll(shortVideoConfigEntity.replys);

                this.config = shortVideoConfigEntity;
                // Marked loaded before record params and the watermark are handled, so those steps
                // do not affect whether loading counts as done.
                configLoaded = true;

                parseRecordParams(shortVideoConfigEntity.video_record_params);

                if (!TextUtils.isEmpty(shortVideoConfigEntity.android_watermark)) {
                    // The old watermark file is deleted before the new download starts;
                    // resourceDomain, set above, forms the download URL.
                    FileUtils2.deleteFile(ShortVideoConstants.serverIssuedWaterPath);
                    downloadWatermark(shortVideoConfigEntity.android_watermark, "server_issued_water");
                }

            }
        }
    }

    /**
     * Takes the categories in list order starting at index setSize, at most ten per request.
     * Example: 25 categories and 10 stored sets give diff 10 and the ids of categories 10 to 19;
     * 23 categories and 20 sets give diff 3.
     */
    private void requestEffectSets() {

        //如果分类不为空，且有更新
        if (!CollectionUtils.isEmpty(categories)) {
            int setSize = effectSets.size();
            int cSize = categories.size();
            if (setSize != cSize) {
                int diff = 10;
                if (cSize - setSize < 10) {
                    diff = cSize - setSize;
                }
                ArrayList<String> categoryIds = new ArrayList<String>();
                for (int i = 0; i < diff; ++i) {
                    categoryIds.add(categories.get(i + setSize).category_id);
                }

                FeedCtrl.getEffectSets("", categoryIds, effectSetCallback)
                        .subscribe(new DefaultSubscriber("RecordResourceManager getEffectListByCategoryId"));

            }
        }
    }

    /**
     * Sets the modification time to now, which moves the file to the end of oldest-first orderings
     * such as preloadFiles and VideoCacheManager's trim. A null fileDir resolves the name alone;
     * the boolean result is ignored, so a missing file stays missing.
     */
    public static void touchFile(String fileDir, String fileName) {
        if (fileName == null) return;
        File file = new File(fileDir, fileName);
        long accessedTime = System.currentTimeMillis();
        file.setLastModified(accessedTime);
    }


    /**
     * The URL joins resourceDomain, File.separator and fileUrl; the download is subscribed on the
     * computation scheduler, and errors and completion are ignored.
     */
    public void downloadWatermark(String fileUrl, String waterName) {
        String realUrl = resourceDomain + File.separator + fileUrl;
        Subscriber<String> subscriber = new Subscriber<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(String s) {
                onWatermarkDownloaded(s);
            }

            public void onWatermarkDownloaded(String localPath) {
            }
        };
        DownloadObservables.download(realUrl, waterName).subscribeOn(Schedulers.computation()).subscribe(subscriber);

    }

    public boolean isGuideEnabled() {
        // Each guide getter treats a missing config or a missing section as disabled or absent.
        return !(config == null || config.guide == null) && config.guide.isEnable();
    }

    public FeedGetConfigResultModel.FollowAuthorGuide getFollowAuthorGuide() {
        return config != null ? config.follow_author_guide : null;
    }

    public boolean isIncomeGuideEnabled() {
        // Only the exact value 1 enables the income guide.
        return config != null && config.income_guide_enable == 1;
    }

    public String getIncomeGuideUrl() {
        return (config != null && !TextUtils.isEmpty(config.income_guide_url)) ? config.income_guide_url : null;
    }

    public boolean isRankGuideEnabled() {
        return !(config == null || config.rank_guide == null) && config.rank_guide.isEnable();
    }

    public String getRankGuideUid() {
        return !(config == null || config.rank_guide == null) && !TextUtils.isEmpty(config.rank_guide.uid) ? config.rank_guide.uid : null;
    }

    private class ConfigRequestCallback implements HttpCallback<ObjectResponse<String>> {

        /**
         * Setting configLoading here marks the request as in flight as soon as loadConfig2 builds
         * the callback.
         */
        ConfigRequestCallback() {
            configLoading = true;
        }


        @Override
        public void onSuccess(ObjectResponse<String> rsp) {
            onConfigResponse(rsp);
        }


        @Override
        public void onFail(int code, String msg) {
            // Clearing the flag lets loadConfig2 send again; the new callback's constructor sets
            // it true, so the loop normally makes one request and ends. With retryCount 10, the
            // first ten failures each trigger one new request and the eleventh triggers none.
            configLoading = false;

            while (retryCount > 0 && !configLoaded && !configLoading) {
                loadConfig2();
                retryCount--;
            }
        }

        public void onConfigResponse(ObjectResponse<String> rsp) {
            configLoading = false;

            // A failed or empty response only clears configLoading; configLoaded stays false and
            // no retry starts here.
            if (rsp != null && rsp.success && !TextUtils.isEmpty(rsp.getData())) {
                applyConfig(rsp.getData());
            }

        }
    }

    /**
     * Picks uniformly among the server replies and falls back to a string resource when none have
     * loaded.
     */
    public String getRandomReply() {
        if (!CollectionUtils.isEmpty(replies)) {
            Random random = new Random();
            int size = replies.size();
            int seed = random.nextInt(size);
            return replies.get(seed);
        }
        return ResourceUtils.getString(R.string.thanks_for_reward_str);
    }


    /**
     * Creates an empty file only if it is absent; the parent directory is not created here, and an
     * IOException is printed and ignored.
     */
    private static void ensureNoMediaFile(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * The instance is built when getInstance first loads this holder class, and JVM class
     * initialisation ensures it is built exactly once.
     */
    private static class InstanceHolder {
        private static RecordResourceManager instance = new RecordResourceManager();
    }

    public static RecordResourceManager getInstance() {
        return InstanceHolder.instance;
    }


}
