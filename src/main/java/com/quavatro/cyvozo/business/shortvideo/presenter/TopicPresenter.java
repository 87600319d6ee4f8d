/*
 * Fetches the configuration of a selected topic, caches it per topic and prepares its music and
 * effect, then tells the view once they are usable. loadTopic gets the config from the cache or
 * the network; applyConfig posts download tasks to a main-thread Handler and tracks each part in
 * musicState and effectState. The ready and failed callbacks update those states and run
 * refreshView, which picks the view call. currentTopic and currentConfig tie this together:
 * callbacks that no longer match them are ignored, and resetState clears them along with any
 * running tasks.
 */
package com.quavatro.cyvozo.business.shortvideo.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.ArrayMap;

import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.shortvideo.entity.EffectEntity;
import com.quavatro.cyvozo.business.shortvideo.entity.ShortVideoMusicModel;
import com.quavatro.cyvozo.business.shortvideo.entity.topic.TopicConfigEntity;
import com.quavatro.cyvozo.business.shortvideo.entity.topic.TopicEntity;
import com.quavatro.cyvozo.business.shortvideo.helper.EffectDownloader;
import com.quavatro.cyvozo.business.shortvideo.model.download2.MusicDownloadListener;
import com.quavatro.cyvozo.business.shortvideo.model.download2.ShortVideoDownloadManager;
import com.quavatro.cyvozo.business.shortvideo.topic.model.TopicModel;
import com.quavatro.cyvozo.business.shortvideo.topic.model.TopicModelImpl;
import com.quavatro.cyvozo.business.shortvideo.ui.callback.EffectPanelCallback;
import com.quavatro.cyvozo.mechanism.network.Network;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BaseHttpResponse;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class TopicPresenter {
    /**
     * Static and bound to the main looper, so every download task runs on the main thread, and
     * removeCallbacks can drop a task that has not started yet.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private EffectPanelCallback view;
    private TopicModel topicModel;
    /**
     * Holds pending config requests; clear() unsubscribes them, but release() does not.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * Configs fetched per topic, keyed by TopicEntity equality; only non-null configs are stored,
     * and entries stay until clear().
     */
    private ArrayMap<TopicEntity, TopicConfigEntity> configCache;
    private EffectDownloadTask effectTask;
    private MusicDownloadTask musicTask;

    /**
     * The topic and config being shown; download callbacks compare against them to drop results
     * that belong to an earlier topic.
     */
    private TopicConfigEntity currentConfig;
    private TopicEntity currentTopic;
    // 下载状态: 0 未开始, 1 下载中, 2 完成, 3 失败
    private int musicState = 0;
    private int effectState = 0;

    /**
     * When false, a config's effect is neither downloaded nor considered by refreshView.
     */
    private boolean effectsEnabled;
    /**
     * Set by release and reset at the start of each loadTopic; read only through isReleased.
     */
    private volatile boolean released;

    public TopicPresenter(EffectPanelCallback iVideoRecordTopicView, boolean isEffectsEnable) {
        this.view = iVideoRecordTopicView;
        this.effectsEnabled = isEffectsEnable;
        topicModel = new TopicModelImpl();
        configCache = new ArrayMap<>(5);
    }

    /**
     * Unsubscribes pending requests, resets state and empties the cache, so the next loadTopic
     * fetches again.
     */
    public void clear() {
        subscriptions.clear();
        resetState();
        configCache.clear();
    }

    public boolean isReleased() {
        return released;
    }

    /**
     * Unlike clear, leaves requests and the cache alone; a response that arrives later is still
     * cached but not applied, because currentTopic is now null unless loadTopic sets it again.
     */
    public void release() {
        released = true;
        resetState();
    }

    /**
     * Cancelling sets a task's flag so in-flight download callbacks are ignored, and
     * removeCallbacks drops the post if it has not run yet; both steps are needed.
     */
    private void resetState() {
        if (musicTask != null) {
            musicTask.cancel();
            mainHandler.removeCallbacks(musicTask);
            musicTask = null;
        }
        if (effectTask != null) {
            effectTask.cancel();
            mainHandler.removeCallbacks(effectTask);
            effectTask = null;
        }
        currentConfig = null;
        currentTopic = null;
        musicState = 0;
        effectState = 0;
    }

    public void loadTopic(Context context, TopicEntity topicEntity) {
        released = false;
        if (!Network.isNetworkAvailable(context)) {
            // No request is made offline; currentTopic is cleared so that late callbacks for an
            // earlier topic are ignored.
            view.onPlayStateChanged(true);
            currentTopic = null;
            currentConfig = null;
        } else {
            if (topicEntity != null && topicEntity.isValid()) {
                currentTopic = topicEntity;
                // onFinish is called before the config is known, whether the config then comes
                // from the cache or the network.
                view.onFinish();
                // A cached config is applied synchronously, and the method returns without a
                // request.
                if (configCache.containsKey(topicEntity)) {
                    TopicConfigEntity config = configCache.get(topicEntity);
                    if (config != null) {
                        applyConfig(config);
                        return;
                    }
                }
                Subscription subscription = this.topicModel.getTopicConfig(topicEntity.getTopicId(), new HttpCallback() {
                    @Override
                    public void onSuccess(BaseHttpResponse response) {
                        this.handleConfig(((ObjectResponse) response));
                    }

                    public void handleConfig(ObjectResponse<TopicConfigEntity> rsp) {
                        TopicConfigEntity config = rsp.getData();
                        if (config != null) {
                            configCache.put(topicEntity, config);
                            // Reference comparison: if another topic was picked meanwhile, the
                            // config is cached for later but not applied.
                            if (currentTopic == topicEntity) {
                                applyConfig(config);
                            }
                        } else if (currentTopic == topicEntity) {
                            view.onHide();
                        }

                    }

                    @Override
                    public void onFail(int code, String msg) {
                        // Failure reaches the view whatever the current topic is, and nothing is
                        // cached, so a later loadTopic retries.
                        view.onPlayStateChanged(false);
                    }
                })
                        .subscribe(new DefaultSubscriber("VideoRecordTopicPresenter_prepareConfig"));
                // Added so that clear() can cancel the request.
                this.subscriptions.add(subscription);
            } else {
                // Null or invalid topics clear the current state and trigger onHide.
                currentTopic = null;
                currentConfig = null;
                view.onHide();
            }
        }
    }

    /**
     * Starts what the config needs: music from disk or through a download, and the effect always
     * by download when effects are enabled. If neither part is valid, the view gets onHide.
     */
    private void applyConfig(TopicConfigEntity topicConfigEntity) {
        if (topicConfigEntity.topic != null && !StringUtils.isEmpty(topicConfigEntity.topic.getCamera_direction())) {
            view.onMusicPathSet(topicConfigEntity.topic.getCamera_direction());
        }
        // Set before any download or onMusicReady call, because those compare their results with
        // currentConfig and would drop them while it is unset.
        currentConfig = topicConfigEntity;
        boolean moused_enable = topicConfigEntity.musicInfo != null && topicConfigEntity.musicInfo.isValid();
        boolean effect_enable = this.effectsEnabled && topicConfigEntity.effect != null && topicConfigEntity.effect.isValid();
        boolean started = false;
        if (moused_enable) {
            started = true;
            // A previous music task is cancelled before the new one is posted, so only the latest
            // config's download reports back.
            if (ShortVideoDownloadManager.needsDownload(topicConfigEntity.musicInfo)) {
                if (musicTask != null) {
                    musicTask.cancel();
                    mainHandler.removeCallbacks(musicTask);
                }
                musicTask = new MusicDownloadTask(this, topicConfigEntity);
                musicState = 1;
                mainHandler.post(musicTask);
            } else {
                musicState = 2;

                // Example: title A, singer B and id 7 give the file name A_B_7.
                topicConfigEntity.musicInfo.fileName = topicConfigEntity.musicInfo.title + "_" + topicConfigEntity.musicInfo.singer + "_" + topicConfigEntity.musicInfo.dm_music_id;
                // Marks the music done and runs refreshView at once, before the effect part below
                // is set up.
                onMusicReady(topicConfigEntity.musicInfo);
            }
        }
        // Unlike music, no local check is made: the effect always goes through EffectDownloadTask.
        if (effect_enable) {
            started = true;
            if (effectTask != null) {
                effectTask.cancel();
                mainHandler.removeCallbacks(effectTask);
            }
            effectTask = new EffectDownloadTask(this, topicConfigEntity);
            effectState = 1;
            mainHandler.post(effectTask);
        }
        if (!started) {
            view.onHide();
        }
    }

    /**
     * Reports to the view only when every part the config asks for has reached state 2 or 3,
     * passing state == 2 as the success flag.
     */
    private void refreshView() {
        if (currentTopic == null || currentConfig == null) {
            return;
        }
        // There are three cases: effect only, music only, or both. An effect counts only if
        // effectsEnabled; with effects disabled and no valid music, nothing is called.
        if ((currentConfig.effect != null && currentConfig.effect.isValid() || currentConfig.musicInfo != null && currentConfig.musicInfo.isValid())) {
            if (effectsEnabled && currentConfig.effect != null && currentConfig.effect.isValid() &&
                    (currentConfig.musicInfo == null || !currentConfig.musicInfo.isValid())) {
                if (effectState == 2 ||
                        effectState == 3) {
                    view.onEffectSelected(
                            effectState == 2,
                            currentConfig.effect);
                }
            } else if ((!effectsEnabled || currentConfig.effect == null || !currentConfig.effect.isValid())
                    && currentConfig.musicInfo != null && currentConfig.musicInfo.isValid()) {
                if (musicState == 2
                        || musicState == 3) {
                    view.onMusicChosen(musicState ==
                                    2,
                            currentConfig.musicInfo);
                }
            } else if (effectsEnabled && currentConfig.effect != null && currentConfig.effect.isValid()
                    && currentConfig.musicInfo != null && currentConfig.musicInfo.isValid()) {
                // Example: music at 2 and effect at 3 give onMusicAndEffectSelected(true, music,
                // false, effect); with the effect still at 1, nothing is sent.
                if ((effectState == 2
                        || effectState == 3)
                        && (musicState == 2
                        || musicState == 3)) {
                    view.onMusicAndEffectSelected(musicState ==
                                    2, currentConfig.musicInfo,
                            effectState == 2,
                            currentConfig.effect);
                }
            }
        } else {
            // Neither part is valid.
            view.onHide();
        }
    }

    /**
     * Posted to mainHandler by applyConfig. run() starts the download unless the task is already
     * cancelled, and each callback checks the flag again, so a cancelled task never reaches the
     * presenter.
     */
    private static class MusicDownloadTask implements Runnable {
        private TopicPresenter presenter;
        private TopicConfigEntity config;
        private boolean cancelled = false;

        public MusicDownloadTask(TopicPresenter presenter, TopicConfigEntity topicConfigEntity) {
            this.presenter = presenter;
            this.config = topicConfigEntity;
        }

        public void cancel() {
            this.cancelled = true;
        }

        @Override
        public void run() {
            if (!cancelled && this.config != null && this.config.musicInfo != null) {
                ShortVideoDownloadManager.getInstance().downloadMusic(this.config.musicInfo, new MusicDownloadListener() {
                    @Override
                    public void onDownloadSuccess(ShortVideoMusicModel musicModel) {
                        if (!cancelled) {
                            MusicDownloadTask.this.presenter.onMusicReady(musicModel);
                        }
                    }

                    @Override
                    public void onDownloadProgress(ShortVideoMusicModel musicModel, float progress) {
                    }

                    @Override
                    public void onDownloadFailed(ShortVideoMusicModel musicModel) {
                        if (!cancelled) {
                            MusicDownloadTask.this.presenter.onMusicFailed(musicModel);
                        }
                    }
                });
            }
        }
    }

    /**
     * Same pattern as MusicDownloadTask: failure and onEffectReady are forwarded, while
     * onDownloadStart and onDownloadSuccess change nothing.
     */
    private static class EffectDownloadTask implements Runnable {
        private TopicPresenter presenter;
        private TopicConfigEntity config;
        private boolean cancelled = false;

        public EffectDownloadTask(TopicPresenter presenter, TopicConfigEntity topicConfigEntity) {
            this.presenter = presenter;
            this.config = topicConfigEntity;
        }

        public void cancel() {
            this.cancelled = true;
        }

        @Override
        public void run() {
            if (!cancelled && this.config != null && this.config.effect != null) {
                EffectDownloader.downloadEffect(this.config.effect, new EffectDownloader.EffectDownloadListener() {
                    @Override
                    public void onDownloadStart(EffectEntity effectEntity) {
                        if (cancelled) {
                        }
                    }

                    @Override
                    public void onDownloadFailed(EffectEntity effectEntity) {
                        if (!cancelled) {
                            presenter.onEffectFailed(effectEntity);
                        }
                    }

                    @Override
                    public void onDownloadSuccess(EffectEntity effectEntity) {
                        if (cancelled) {
                        }
                    }

                    @Override
                    public void onEffectReady(EffectEntity effectEntity) {
                        if (!cancelled) {
                            presenter.onEffectReady(effectEntity);
                        }
                    }
                });

            }
        }
    }

    /**
     * Drops the result when no config is current or when the model does not equal the current
     * config's musicInfo, so a download for an earlier topic cannot change the state.
     */
    private void onMusicReady(ShortVideoMusicModel musicModel) {
        if (musicModel == null || this.currentConfig == null) {
            return;
        }
        if (musicModel.equals(currentConfig.musicInfo)) {
            musicState = 2;
            refreshView();
        }
    }

    /**
     * Mirror of onMusicReady that records failure as state 3.
     */
    private void onMusicFailed(ShortVideoMusicModel musicModel) {
        if (musicModel == null || currentConfig == null) {
            return;
        }
        if (musicModel.equals(currentConfig.musicInfo)) {
            musicState = 3;
            refreshView();
        }
    }

    /**
     * Effect counterpart of onMusicReady, matched with EffectEntity.equals against
     * currentConfig.effect.
     */
    private void onEffectReady(EffectEntity effectEntity) {
        if (effectEntity == null || currentConfig == null) {
            return;
        }
        if (effectEntity.equals(currentConfig.effect)) {
            effectState = 2;
            refreshView();
        }
    }

    private void onEffectFailed(EffectEntity effectEntity) {
        if (effectEntity == null || currentConfig == null) {
            return;
        }
        if (effectEntity.equals(currentConfig.effect)) {
            effectState = 3;
            refreshView();
        }
    }

}
